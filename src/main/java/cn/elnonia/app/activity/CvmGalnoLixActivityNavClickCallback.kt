/*
 * Forwards NavView button presses to the cloud machine. Back, home and task first tell the
 * recording overlay, if there is one, which key was pressed, then send the matching system key
 * through GalnoLixEngine. Switch opens the activity's cloud switch panel. Exit hands control to
 * the IBallHolder instance when one exists; otherwise it records an exit reason, posts a
 * "createCvmSuccess" event on the global bus and finishes the activity.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.activity.ball.IBallHolder
import cn.elnonia.app.widget.NavView
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

/**NavBar点击回调*/
class CvmGalnoLixActivityNavClickCallback(val activity: CvmGalnoLixActivity) : NavView.OnClickCallback {

    /**手机切换*/
    override fun onSwitch() {
        Log.d(CvmGalnoLixActivity.TAG, "onNavClickCallback.onSwitch")
        activity.showCloudSwitchPanel()
    }

    /**返回*/
    override fun onBack() {
        Log.d(CvmGalnoLixActivity.TAG, "onNavClickCallback.onBack")
        activity.recordingOverlay?.onKeyInput("BACK")
        GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.BACK)
    }

    /**Home键*/
    override fun onHome() {
        Log.d(CvmGalnoLixActivity.TAG, "onNavClickCallback.onHome")
        activity.recordingOverlay?.onKeyInput("HOME")
        GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.HOME)
    }

    /**多任务键*/
    override fun onTask() {
        Log.d(CvmGalnoLixActivity.TAG, "onNavClickCallback.onTask")
        activity.recordingOverlay?.onKeyInput("JOB")
        GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.JOB)
    }

    /**点击退出按钮, 退出*/
    override fun onExit() {
        Log.d(CvmGalnoLixActivity.TAG, "onNavClickCallback.onExit")

        val iBallHolder = IBallHolder.instance
        // When a holder exists, its exit() replaces everything below, so this method sets no exit
        // reason and posts no event.
        if (iBallHolder != null) {
            iBallHolder.exit()
            return
        }

        CvmGalnoLixActivity.EXIT_REASON = "ON_NAV_EXIT"
        GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        activity.finish()
    }
}
