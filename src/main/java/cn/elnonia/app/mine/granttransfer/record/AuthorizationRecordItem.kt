package cn.elnonia.app.mine.granttransfer.record

/**
 * One row of the grant or transfer records.
 *
 * @param type 0 grant, 1 transfer
 * @param userType 0 records the user made, 1 records made to the user
 * @param authorizedTime grant duration; for a transfer, the remaining time
 */
data class AuthorizationRecordItem(
    val deviceId: String,
    val deviceName: String,
    val phone: String,
    val authorizedTime: String,
    val startTime: String,
    val endTime: String,
    val authorizerName: String,
    val authorizerPhone: String,
    val type: Int,
    val userType: Int,
    val makeOverStatus: Int? = null,
    val signExpirationTime: String? = null,
    val remainingTime: String? = null,
    val makeOverTime: String? = null,
    val obviousRemainingTime: String? = null
)
