/*
 * Hands the active penetrate view holder in the home list over to the given cloud VM. A first pass
 * deactivates every bound holder and a second pass activates only the one whose VM matches. The
 * index of each CloudVM within the filtered list is used as the adapter position.
 */
package cn.elnonia.app.home

import cn.elnonia.app.adapter.PenetrateVH
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.delay

suspend fun HomeFragment.onViewCreatedActivateBody(currVm: CloudVM) {
    // Deactivate all penetrate holders first, then reactivate only the current VM's one
    mAdapterData
        .filterIsInstance<CloudVM>()
        .forEachIndexed { index, _ ->
            val penetrateVH = mBinding.rvHome.findViewHolderForAdapterPosition(index) as? PenetrateVH
            penetrateVH?.deactivate()
        }
    // Suspends 300 ms between the two passes; if the coroutine is cancelled here, no holder is
    // reactivated.
    delay(300L)
    mAdapterData
        .filterIsInstance<CloudVM>()
        .forEachIndexed { index, _ ->
            val penetrateVH = mBinding.rvHome.findViewHolderForAdapterPosition(index) as? PenetrateVH
            Log.d("VMOS-HomeFragment2", "activate:  penetrateVH= $penetrateVH  currVm.equipmentId =${currVm.equipmentId}")
            // Positions with no bound holder give null and are skipped; a match is judged by
            // equipmentId alone.
            if (penetrateVH != null && penetrateVH.vm?.equipmentId == currVm.equipmentId) {
                penetrateVH.activate()
            }
        }
}
