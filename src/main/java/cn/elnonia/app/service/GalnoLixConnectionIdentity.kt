/*
 * Chooses the connection's instance identifier.
 */
package cn.elnonia.app.service

import cn.elnonia.app.service.vo.ElfStsTokenResponse

object GalnoLixConnectionIdentity {
    fun selectEffectiveInstanceCode(response: ElfStsTokenResponse, fallbackPadCode: String?): String {
        // Blank counts as absent: instanceCode, then instanceId, then the fallback or an empty
        // string.
        return response.instanceCode?.takeIf { it.isNotBlank() }
            ?: response.instanceId?.takeIf { it.isNotBlank() }
            ?: fallbackPadCode.orEmpty()
    }
}
