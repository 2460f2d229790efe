/*
 * Stops the engine, waits 100 ms, then enters penetrate mode and refreshes the UI for the
 * currently selected group.
 */
package cn.elnonia.app.home

import com.belbelio.armcloudsdk.GalnoLixEngine
import kotlinx.coroutines.delay

suspend fun HomeFragment.onViewCreatedDelayedBody() {
    GalnoLixEngine.stop()
    delay(100)
    togglePenetrateMode(true, homeViewModel.selectedCVMGroup.value)
    refreshGroupUI(homeViewModel.selectedCVMGroup.value)
}
