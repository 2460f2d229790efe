package cn.elnonia.app.activity

import com.belbelio.armcloudsdk.GalnoLixEngine
import kotlinx.coroutines.delay

// Polls every 150 ms until the engine state becomes 1.
internal suspend fun waitForEngineReady() {
    // There is no timeout, so this returns only once the state is 1. Cancelling the coroutine ends
    // the wait at delay.
    while (GalnoLixEngine.getEngineState() != 1) {
        delay(150L)
    }
}
