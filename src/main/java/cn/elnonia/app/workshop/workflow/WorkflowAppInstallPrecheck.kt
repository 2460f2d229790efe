/*
 * Finds which apps the given workflows need that are not installed on each selected device,
 * querying one device's installed-app list at a time over HTTP. check builds RequiredApp entries,
 * fills a per-pad map of missing apps and wraps it in Result. Result derives the compatible pads
 * and a text summary from that map, so any pad absent from it counts as compatible.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetAppsReq
import com.tencent.mars.xlog.Log

object WorkflowAppInstallPrecheck {

    private const val TAG = "WorkflowAppPrecheck"

    suspend fun check(
        workflows: Collection<WorkflowItem>,
        padCodes: Collection<String>,
    ): Result {
        val selectedPadCodes = padCodes.filter { it.isNotBlank() }.distinct()
        // Only package names that are non-blank after trimming and contain a dot are required;
        // deduplicating on workflow and package keeps one package shared by two workflows as two
        // entries.
        val required = workflows
            .mapNotNull { workflow ->
                val pkg = workflow.gamePkg?.trim()
                    ?.takeIf { it.isNotBlank() && it.contains('.') }
                    ?: return@mapNotNull null
                RequiredApp(
                    workflowId = workflow.workflowId,
                    workflowName = workflow.name.ifBlank { "未命名模板" },
                    packageName = pkg,
                )
            }
            .distinctBy { it.workflowId to it.packageName }
        // With no pads or no required apps, no network call is made and every selected pad is
        // compatible.
        if (selectedPadCodes.isEmpty() || required.isEmpty()) {
            return Result(
                selectedPadCodes = selectedPadCodes,
                missingByPadCode = emptyMap(),
            )
        }

        // A linked map keeps the pads in selection order for describe.
        val missing = linkedMapOf<String, List<RequiredApp>>()
        selectedPadCodes.forEach padCodeLoop@{ padCode ->
            // Devices whose installed list can't be read are skipped (fail-open).
            val installed = runCatching {
                val response = httpCall2(false) { getListInstalledApp(GetAppsReq(listOf(padCode))) }
                // An empty installed list counts as a failed query, so that pad is skipped rather
                // than reported as missing everything.
                if (!response.isBad() && !response.data.isNullOrEmpty()) {
                    response.data.orEmpty()
                        .mapNotNull { it.packageName?.trim()?.takeIf(String::isNotBlank) }
                        .toSet()
                } else {
                    Log.w(TAG, "装机列表为空或查询失败 padCode=$padCode，fail-open")
                    null
                }
            }.onFailure {
                Log.w(TAG, "装机预检异常 padCode=$padCode: ${it.message}，fail-open")
            }.getOrNull()
                ?: return@padCodeLoop
            // For example, if a.b and c.d are required and only a.b is installed, this pad maps to
            // the c.d entry.
            val miss = required.filter { it.packageName !in installed }
            if (miss.isNotEmpty()) missing[padCode] = miss
        }
        return Result(
            selectedPadCodes = selectedPadCodes,
            missingByPadCode = missing,
        )
    }

    data class RequiredApp(
        val workflowId: Long,
        val workflowName: String,
        val packageName: String,
    )

    data class Result(
        val selectedPadCodes: List<String>,
        val missingByPadCode: Map<String, List<RequiredApp>>,
    ) {
        val compatiblePadCodes: List<String>
            get() = selectedPadCodes.filterNot { it in missingByPadCode }

        val hasMissing: Boolean
            get() = missingByPadCode.isNotEmpty()

        fun describe(labelOf: (String) -> String): String =
            missingByPadCode.entries.joinToString("\n") { (padCode, apps) ->
                val packages = apps
                    .distinctBy { it.packageName }
                    .joinToString("、") { "${it.workflowName}（${it.packageName}）" }
                "· ${labelOf(padCode)}：$packages"
            }
    }
}
