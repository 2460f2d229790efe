/*
 * Supplies the add-cloud-phone screen with a list of goods and a seckill activity config.
 * loadCloudPhones reports Loading, then Success or Error, through refreshState, and publishes the
 * goods as CvmItemData through the cloudPhone StateFlow. isFirst makes the first load pass
 * different arguments to its states. fetchSecKill posts only successful seckill responses.
 */
package cn.elnonia.app.create.add

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.SeckillResponse
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddCloudPhoneViewModel : ViewModel() {

    private val _cloudPhone = MutableStateFlow<MutableList<CvmItemData>>(mutableListOf())
    val cloudPhone: StateFlow<List<CvmItemData>> = _cloudPhone.asStateFlow()
    val refreshState by lazy { MutableLiveData<RefreshState>() }
    /**
     * Stays true until a load reaches Success, so failed loads keep the first-load values.
     */
    private var isFirst = true
    val secKillActivity = MutableLiveData<BaseResponseV2<SeckillResponse>>()


    /**
     * 加载云机列表
     */
    @SuppressLint("SuspiciousIndentation")
    fun loadCloudPhones() {
        // Loading gets 0 on the first load and 300 on later ones.
        refreshState.postValue(RefreshState.Loading(if (isFirst) 0 else 300))
        viewModelScope.launch {
            val result = vmosHttpRequest {
                apiServer = {
                    ServiceManager.retrofit.getGoodMonthListNew()
                }
                // A failure is logged and its message shown as a toast. The null result then posts
                // Error and leaves isFirst unchanged.
                errorHandler = { failure ->
                    Log.e(TAG, failure.toString())
                    // 网络异常 弹出网络请求toast
                    ToastUtils.showShort(failure.message)
                }
            }
            if (result == null) {
                Log.w(TAG, "loadCloudPhones failed")
                refreshState.postValue(RefreshState.Error())
                return@launch
            }

                val list = mutableListOf<CvmItemData>()
                    // Each good is wrapped as MarCloudPhone. If data is null, the list is not
                    // replaced, yet Success is still posted.
                    result.data?.map { cloudGood ->
                        CvmItemData.MarCloudPhone(cloudGood = cloudGood)
                    }?.toMutableList()?.let { marCloudPhoneItems ->
                list.addAll(marCloudPhoneItems)
                // StateFlow compares by equality, so a list with the same contents as the current
                // one does not notify collectors.
                _cloudPhone.value = list
                    }

            // Success gets 1200 on the first successful load and 0 afterwards.
            refreshState.postValue(RefreshState.Success(if (isFirst) 1200 else 0))
            isFirst = false
        }
    }

    fun fetchSecKill() {
        viewModelScope.launch {
            // Responses where isOk is false are dropped silently, so secKillActivity keeps its
            // last value.
            httpCall2(false) {
                seckillActivityConfig()
            }.run {
                if (isOk()) {
                    secKillActivity.postValue(this)
                }

            }
        }
    }


    companion object {
        const val TAG = "AddCloudPhoneViewModel"
    }
}
