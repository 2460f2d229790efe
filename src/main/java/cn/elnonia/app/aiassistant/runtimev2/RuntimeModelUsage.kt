/*
 * Converts a strict UTC timestamp like 2024-01-02T03:04:05.123456Z into microseconds since the
 * Unix epoch, using a calendar that is Gregorian for every year and not lenient.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

// Converts a UTC timestamp with microsecond precision into epoch microseconds.
internal fun usageMicros(value: String): Long {
  protocol(value.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{6}Z")))
  return try {
    val year = value.substring(0, 4).toInt()
    protocol(year > 0)
    val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
      // A change date of Long.MIN_VALUE applies Gregorian rules to all years, and non-lenient
      // fields make timeInMillis throw on dates like February 30. That failure is rethrown as
      // RuntimeProtocolException.
      gregorianChange = Date(Long.MIN_VALUE)
      isLenient = false
      clear()
      set(
        year,
        value.substring(5, 7).toInt() - 1,
        value.substring(8, 10).toInt(),
        value.substring(11, 13).toInt(),
        value.substring(14, 16).toInt(),
        value.substring(17, 19).toInt(),
      )
      set(Calendar.MILLISECOND, 0)
    }
    // Example: 1970-01-01T00:00:01.000005Z gives 1000 ms × 1000 + 5 = 1000005.
    calendar.timeInMillis * 1_000L + value.substring(20, 26).toLong()
  } catch (e: Exception) {
    throw RuntimeProtocolException()
  }
}
