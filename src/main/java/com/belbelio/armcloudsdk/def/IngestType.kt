package com.belbelio.armcloudsdk.def

/**
 * Type of streaming service
 */
@Retention(AnnotationRetention.SOURCE)
annotation class IngestType {
    companion object {

        const val TYPE_RTC_VOLCANO = 1  // Volcanic
        const val TYPE_RTC_ARM = 2  //Arm
        const val TYPE_RTC_TENCENT = 3 //Tencent
        /**
         * Value 4, distinct from TYPE_RTC_ARM (2) despite sharing the same comment.
         */
        const val TYPE_RTC_ARM_V2 = 4  //Arm

    }
}
