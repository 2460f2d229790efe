package com.belbelio.armcloudsdk.dto

// DTOs shared with the PLEX v2 client, under their SDK names.
typealias KeyBoardMessageDto = com.galnolix.armrtc.v2.dto.KeyBoardMessageDto
typealias MediaControlDto = com.galnolix.armrtc.v2.dto.MediaControlDto
typealias VibrationDto = com.galnolix.armrtc.v2.dto.VibrationDto
typealias VideoStreamProfileDto = com.galnolix.armrtc.v2.dto.VideoStreamProfileDto
