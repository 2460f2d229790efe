/*
 * Declares suspend operations on workshop programs, each taking a session string first. Creation
 * and lookups return RuntimeProgram or its sources, while programPrepare and programResume return
 * a RuntimeProgramStart, the input type that programRun, programProgress and programPublish take.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeWorkshopProgramsApi {
    suspend fun programCreate(
        session: String,
        recording: String,
        hash: String,
        request: String,
    ): RuntimeProgram

    suspend fun programSources(session: String, cursor: String?): RuntimeProgramSources

    suspend fun programSource(session: String, recording: String): RuntimeProgramSource

    suspend fun programGet(session: String, id: String): RuntimeProgram

    /**
     * cancel defaults to false, so callers can omit it for a plain run.
     */
    suspend fun programRun(
        session: String,
        input: RuntimeProgramStart,
        cancel: Boolean = false,
    ): RuntimeRun

    suspend fun programProgress(
        session: String,
        input: RuntimeProgramStart,
        segments: Int,
    ): List<RuntimeProgramDevice>

    /**
     * release is the only nullable parameter here.
     */
    suspend fun programPrepare(
        session: String,
        program: RuntimeProgram,
        request: String,
        targets: List<String>,
        parameters: Map<String, String>,
        deadline: Long,
        release: String?,
    ): RuntimeProgramStart

    suspend fun programPublish(
        session: String,
        input: RuntimeProgramStart,
        request: String,
    ): String

    suspend fun programResume(
        session: String,
        program: RuntimeProgram,
        source: RuntimeProgramStart,
        request: String,
        deadline: Long,
    ): RuntimeProgramStart
}
