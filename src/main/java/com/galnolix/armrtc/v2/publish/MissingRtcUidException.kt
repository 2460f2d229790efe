package com.galnolix.armrtc.v2.publish

/** A publish was wanted before the RTC socket reported this client's uid. */
class MissingRtcUidException : IllegalStateException("no rtc uid yet, publish needs rtc.connected first")
