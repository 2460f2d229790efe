/*
 * Runs a countdown around message sending and passes incoming messages on through LiveData. init
 * stores the expiry and send callbacks and creates or resets the timer. sendMessage and
 * updateTotalTime reset the timer, and stop detaches every tracked observer.
 */
package com.belbelio.armcloudsdk.control

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belbelio.armcloudsdk.config.SdkConfig
import com.galnolix.sdk.util.CountdownTimer
import com.galnolix.sdk.util.SdkLog

object MessageControl {

    private const val TAG = "MessageControl"

    private var countDownTimer: CountdownTimer? = null

    private var callBack: ((Int) -> Unit)? = null

    private var sendMsgCallBack: ((String, String) -> Unit)? = null

    private val mUserMsgLiveData = MutableLiveData<Pair<String?, String>>()
    private val mRoomMsgLiveData = MutableLiveData<Pair<String?, String>>()

    private var mUserObservers: MutableList<Observer<Pair<String?, String>>> = ArrayList()
    private var mRoomObservers: MutableList<Observer<Pair<String?, String>>> = ArrayList()

    /**
     * The let block returns the value unchanged. init reads recycleTime again, so later changes
     * are picked up.
     */
    private var mCurrentOverTime = SdkConfig.Options.recycleTime.let {
       it
    }

    fun init(callBack: (Int) -> Unit, sendMsgCallBack: (String, String) -> Unit) {

        SdkLog.d(TAG, "init  $sendMsgCallBack")

        mCurrentOverTime = SdkConfig.Options.recycleTime.let {
            it
        }

        this.sendMsgCallBack = sendMsgCallBack
        this.callBack = callBack

        initTimer()
    }

    private fun initTimer() {
        if (countDownTimer == null) {
            // The trailing lambda reads callBack and mCurrentOverTime only when it runs, so it
            // uses the values set by a later init or setAutoRecycleTime.
            countDownTimer = CountdownTimer(mCurrentOverTime, {

            }) {
                this.callBack?.invoke(mCurrentOverTime)
            }.apply {
                start()
            }
        } else {
            countDownTimer?.reset(mCurrentOverTime)

        }
    }

    fun sendMessage(userId: String = "", message: String) {
        // Before init, or after stop, the timer and sendMsgCallBack are both null, so this does
        // nothing.
        countDownTimer?.reset(mCurrentOverTime)

        this.sendMsgCallBack?.invoke(userId, message)

    }


    fun getRoomMsgLiveData(): MutableLiveData<Pair<String?, String>> {
        return mRoomMsgLiveData
    }

    fun getUserMsgLiveData(): MutableLiveData<Pair<String?, String>> {
        return mUserMsgLiveData
    }

    fun observerRoomMessage(observer: Observer<Pair<String?, String>>) {
        mRoomObservers.add(observer)
        // observeForever has no lifecycle owner, so the observer stays attached until stop removes
        // it through mRoomObservers.
        mRoomMsgLiveData.observeForever(observer)
    }

    fun observerUserMessage(observer: Observer<Pair<String?, String>>) {
        mUserObservers.add(observer)
        mUserMsgLiveData.observeForever(observer)
    }



    fun onRoomMessageReceived(uid: String?, message: String) {
        // postValue may be called from any thread. If two posts arrive before delivery, observers
        // see only the later pair.
        mRoomMsgLiveData.postValue(Pair(uid, message))
    }

    fun onUserMessageReceived(uid: String?, message: String) {
        mUserMsgLiveData.postValue(Pair(uid, message))
    }

    fun setAutoRecycleTime(recycleTime: Int) {
        // This does not write Options.recycleTime, so the next init replaces the value.
        mCurrentOverTime = recycleTime
        countDownTimer?.reset(recycleTime)
    }


    fun stop() {
        countDownTimer?.cancel()
        // Clearing the reference makes the next init build and start a fresh timer.
        countDownTimer = null

        if (callBack != null) {
            callBack = null
        }
        if (sendMsgCallBack != null) {
            sendMsgCallBack = null
        }

        for (observer in mUserObservers){
            mUserMsgLiveData.removeObserver(observer)
        }
        for (observer in mRoomObservers){
            mRoomMsgLiveData.removeObserver(observer)
        }
        // The LiveData keeps its last pair, so an observer added later receives that pair at once.
        mUserObservers.clear()
        mRoomObservers.clear()
    }

    fun updateTotalTime() {
        countDownTimer?.reset(mCurrentOverTime)
    }
}
