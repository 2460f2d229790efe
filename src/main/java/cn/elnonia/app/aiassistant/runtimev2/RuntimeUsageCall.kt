/*
 * Validates a usage call record at construction. Through protocol it rejects unknown profiles,
 * statuses or usage states, inconsistent completion times and invalid token counts.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeUsageCall(
 val position:RuntimeUsageCursor,
 val profile:String,
 val status:String,
 val completedAt:String?,
 val usageState:String,
 val inputTokens:Long?,
 val outputTokens:Long?,
 val totalTokens:Long?
){
 init{
  protocol(profile in setOf("plan","workshop","intent","ui","naming") && status in setOf("started","success","failed","skipped","cancelled"))
  // Only a started call lacks completedAt; every other status must have it.
  protocol(status == "started" == (completedAt == null))
  completedAt?.let{protocol(usageMicros(it)>=usageMicros(position.startedAt))}
  protocol(usageState in setOf("reported","unconfirmed"))
  if(usageState=="reported"){
   // Reported counts must each be 1..Int.MAX_VALUE and add up exactly, e.g. 3 input plus 5 output
   // requires total 8.
   protocol(status != "started" && inputTokens != null && outputTokens != null && totalTokens != null &&
    listOf(inputTokens,outputTokens,totalTokens).all{it>=1 && it<=Int.MAX_VALUE.toLong()} &&
    inputTokens+outputTokens==totalTokens)
  } else protocol(inputTokens == null && outputTokens == null && totalTokens == null)
 }
}
