/*
 * Integer identifiers 1 to 4 select the RTC backend. TYPE_RTC_ARM_V2 marks the newer fused
 * variant.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class IngestType {
    companion object {
        const val TYPE_RTC_VOLCANO = 1 //火山引擎
        const val TYPE_RTC_ARM = 2  //融合版
        const val TYPE_RTC_TENCENT = 3 //腾讯
        const val TYPE_RTC_ARM_V2 = 4  //新版融合版
    }
}
