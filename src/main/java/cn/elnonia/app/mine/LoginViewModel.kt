package cn.elnonia.app.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 登录页共享状态，由 LoginActivity 持有，短信登录与密码登录两个 Fragment 共用。
 */
class LoginViewModel : ViewModel() {

    /** 当前输入的手机号，切换登录方式后回填到另一个页面。 */
    val currInputPhone = MutableLiveData<String?>()
}
