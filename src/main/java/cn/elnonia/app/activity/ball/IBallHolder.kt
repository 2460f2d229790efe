/*
 * Holds the one current IBall for the whole process. set stores a ball and returns a new random
 * token. clear(token) removes the ball only when that token matches the latest set call, so an
 * owner that was replaced can't clear its successor.
 */
package cn.elnonia.app.activity.ball

import com.tencent.mars.xlog.Log
import java.util.UUID

object IBallHolder {
    private const val TAG = "IBallHolder"
    private var ownerToken: String? = null
    
    var instance: IBall? = null
        private set


    @Synchronized
    fun set(ball: IBall): String {
        val token = UUID.randomUUID().toString()
        Log.d(TAG, "set: token=$token, ball=${ball.javaClass.simpleName}")
        ownerToken = token
        instance = ball
        return token
    }

    fun clear(token: String?): Boolean {
        Log.d(TAG, "clear: requestToken=$token, currentToken=$ownerToken")
        // A null token, or a token from an earlier set call, leaves the current instance and token
        // in place and returns false.
        if (token != null && token == ownerToken) {
            Log.d(TAG, "clear: token matched, clearing instance")
            instance = null
            ownerToken = null
            return true
        }
        Log.w(TAG, "clear: token mismatch, not clearing (preventing cross-activity interference)")
        return false
    }
    
    @Deprecated("Use clear(token) instead to prevent cross-activity interference")
    fun clear() {
        Log.w(TAG, "clear: deprecated method called without token, clearing anyway")
        instance = null
        ownerToken = null
    }
}
