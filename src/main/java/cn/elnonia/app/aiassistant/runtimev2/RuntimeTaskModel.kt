package cn.elnonia.app.aiassistant.runtimev2

/**
 * Settled when the stop is confirmed, admission never led to a run, the run reached a terminal
 * state (NEEDS_INPUT counts), or a cancel came before any session existed. A null run only settles
 * through the stop or cancel checks.
 */
fun runtimeSettled(row: RuntimeTaskRecord): Boolean = with(row) {
    stopProof == RuntimeStopProof.CONFIRMED || run?.admission in setOf(RuntimeAdmission.REJECTED, RuntimeAdmission.NOT_STARTED) || run?.state in setOf(RuntimeState.SUCCEEDED, RuntimeState.CANCELLED, RuntimeState.FAILED, RuntimeState.NEEDS_INPUT) || (cancelRequested && sessionId == null)
}

/**
 * Order matters. The first matching branch wins, so confirmed-stop-with-UNKNOWN must precede plain
 * stop, and cancel-without-session must precede any cancel.
 */
fun runtimeTaskLabel(row: RuntimeTaskRecord): String = with(row) {
    when {
        run?.admission == RuntimeAdmission.NOT_STARTED -> "任务未开始"
        stopProof == RuntimeStopProof.CONFIRMED && run?.state == RuntimeState.UNKNOWN -> "AI 已停止，原执行结果仍待核实"
        stopProof == RuntimeStopProof.CONFIRMED || run?.state == RuntimeState.CANCELLED -> "AI 已停止"
        cancelRequested && sessionId == null -> "已取消准备，尚未提交执行"
        cancelRequested -> "已请求终止，等待停止确认"
        confirmation != null && run?.state == RuntimeState.QUEUED -> "等待你确认操作"
        run?.state == RuntimeState.UNKNOWN -> "执行结果待核实，请勿重复执行"
        run?.state == RuntimeState.SUCCEEDED && run?.workshopTrialId?.startsWith("program-run:") == true -> "执行已结束，请在工坊核验完整片段链"
        run?.state == RuntimeState.SUCCEEDED -> "任务已完成"
        run?.state == RuntimeState.FAILED || run?.admission == RuntimeAdmission.REJECTED -> "任务失败"
        run?.state == RuntimeState.NEEDS_INPUT -> "需要补充信息"
        run?.state == RuntimeState.PLANNING -> "正在理解任务"
        run?.state == RuntimeState.RUNNING || run?.state == RuntimeState.VERIFYING -> "任务执行中"
        phase == RuntimePhase.PREPARING -> "正在准备会话"
        phase == RuntimePhase.PREPARE_UNCONFIRMED -> "准备结果未确认，尚未提交执行"
        phase == RuntimePhase.READY -> "已准备，尚未提交执行"
        else -> "受理结果待确认"
    }
}
