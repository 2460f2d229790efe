/*
 * Holds home-shell state in two LiveData fields that the setters assign directly, and forwards the
 * installed-package upload through httpCall2 as a suspend call.
 */
package cn.elnonia.app

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.LocationApkInfo

/**
 * 首页外壳的共享状态：外部带入的嵌套跳转、首页记住的分组。
 */
class MainViewModel : ViewModel() {

    /** onNewIntent 带入的待跳转 Intent。 */
    val nestedIntent = MutableLiveData<Intent?>()

    /** 首页记住的分组 id，切换底部 Tab 时清空。 */
    val rememberGroupId = MutableLiveData<Long?>()

    fun setNestedIntent(intent: Intent?) {
        // Assigning value, not postValue, means these setters must run on the main thread.
        nestedIntent.value = intent
    }

    fun setRememberGroupId(groupId: Long?) {
        rememberGroupId.value = groupId
    }

    /**
     * 上报本机已安装应用列表（后台定时任务调用，非手动触发）。
     */
    suspend fun uploadLocalPkgInfo(pkgList: List<LocationApkInfo>) {
        httpCall2(false) { uploadLocalPkgInfo(false, pkgList) }
    }
}
