package cn.elnonia.app.helper.report

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Reports one stream session of the control screen: a start event when pulling begins and an end
 * event, with its duration and reason, when it stops. Reporter sends heartbeats in between.
 */
class StreamReportHelper {
    private var start: REvent.ON_EVENT_STREAM? = null
    private var startMillis = 0L

    fun reportStart(equipmentId: Int?, padCode: String?, configCode: String?, supplierType: String?, controlType: Int) {
        // A session still open is closed first, so its heartbeat stops.
        if (start != null) reportStop("restart")
        startMillis = System.currentTimeMillis()
        val now = gmt8(startMillis)
        start = REvent.ON_EVENT_STREAM(
            equipmentId = equipmentId,
            padCode = padCode,
            configCode = configCode,
            supplierType = supplierType,
            eventTime = now,
            streamId = UUID.randomUUID().toString(),
            streamType = "start",
            startTime = now,
            endTime = null,
            duration = null,
            endReason = null,
            controlType = controlType
        ).also { Reporter.fire(it) }
    }

    fun reportStop(endReason: String?) {
        val begin = start ?: return
        start = null
        val endMillis = System.currentTimeMillis()
        Reporter.fire(
            REvent.ON_EVENT_STREAM(
                equipmentId = begin.equipmentId,
                padCode = begin.padCode,
                configCode = begin.configCode,
                supplierType = begin.supplierType,
                eventTime = gmt8(endMillis),
                streamId = begin.streamId,
                streamType = "end",
                startTime = begin.startTime,
                endTime = gmt8(endMillis),
                duration = (endMillis - startMillis) / 1000,
                endReason = endReason,
                controlType = begin.controlType
            )
        )
    }

    private fun gmt8(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("GMT+8")
        }.format(Date(millis))
}
