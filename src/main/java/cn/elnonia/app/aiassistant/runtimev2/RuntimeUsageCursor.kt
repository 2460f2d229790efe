/*
 * Marks a usage call's position, ordered by startedAt and then callId, and serializable to JSON.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeUsageCursor(val startedAt:String,val callId:String):Comparable<RuntimeUsageCursor>{
 init{usageMicros(startedAt); protocol(callId.matches(Regex("[a-f0-9]{32}")))}
 /**
  * Compares startedAt as strings; ties fall back to the 32-hex callId.
  */
 override fun compareTo(other:RuntimeUsageCursor):Int=startedAt.compareTo(other.startedAt).takeIf{it!=0}?:callId.compareTo(other.callId)
 fun json()=JsonObject().apply{addProperty("started_at",startedAt);addProperty("call_id",callId)}
}
