package cn.elnonia.app.aiassistant.runtimev2

import java.util.concurrent.CancellationException

// Runs a dialog action; failures other than cancellation show an "unconfirmed result" hint, and the dialog is always re-enabled.
suspend fun RuntimeWorkshopProgramsDialog.runOperation(action:suspend()->Unit){try{action()}catch(cancelled:CancellationException){throw cancelled}catch(error:Exception){if(live()){state.text=if(pending!=null)"原准备结果未确认，参数和期限已冻结；可重试原准备。尚未自动启动。" else "请求结果未确认，请核对原任务；终止操作始终可单独提交。"}}
finally{busy=false
// busy is cleared even after the dialog is gone, but only a live dialog is redrawn.
if(live())render()}}
