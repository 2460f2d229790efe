package com.belbelio.armcloudsdk.bean

// The façade's beans are the PLEX v2 client's own, under their SDK names.
typealias LocationInfo = com.galnolix.armrtc.v2.bean.LocationInfo
typealias RequestOptions = com.galnolix.armrtc.v2.bean.RequestOptions
typealias SystemKeyStrokeEnum = com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum
typealias VideoDefinitionEnum = com.galnolix.armrtc.v2.bean.VideoDefinitionEnum
