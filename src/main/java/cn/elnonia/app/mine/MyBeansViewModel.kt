/*
 * Loads bean top-up goods and bean-priced hourly devices into two separate shared flows, one per
 * list. Each fetch call launches its own request in viewModelScope, so two quick calls run two
 * requests. The replayed value is then whichever result was emitted last.
 */
package cn.elnonia.app.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BeanGoodListResponse
import cn.elnonia.app.service.vo.VolcanoTimeGoodsResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 云豆页：充值商品与可用云豆购买的按时云机。Each fetch emits one result, a failure carrying the
 * server message; the last result is replayed to new collectors.
 */
class MyBeansViewModel : ViewModel() {

    private val _beanGoodList = MutableSharedFlow<Result<List<BeanGoodListResponse.DataBean>>>(replay = 1)
    val beanGoodList: Flow<Result<List<BeanGoodListResponse.DataBean>>> = _beanGoodList

    private val _volcanoTimeGoods = MutableSharedFlow<Result<List<VolcanoTimeGoodsResponse.Data>>>(replay = 1)
    val volcanoTimeGoods: Flow<Result<List<VolcanoTimeGoodsResponse.Data>>> = _volcanoTimeGoods

    fun fetchBeanGoodList() {
        viewModelScope.launch {
            val resp = vmosHttpRequest<BeanGoodListResponse> {
                setApiServer { ServiceManager.retrofit.getBeanGoodList() }
                // emit is a suspend call, so it runs inside the error handler's coroutine; the
                // failure keeps only the message text.
                setErrorHandler { failure -> _beanGoodList.emit(Result.failure(Exception(failure.message))) }
            }
            // A null response emits nothing more here, and null data becomes an empty success
            // list.
            if (resp != null) _beanGoodList.emit(Result.success(resp.data.orEmpty()))
        }
    }

    fun fetchVolcanoTimeGoods() {
        viewModelScope.launch {
            val resp = vmosHttpRequest<VolcanoTimeGoodsResponse> {
                setApiServer { ServiceManager.retrofit.getVolcanoTimeGoods() }
                setErrorHandler { failure -> _volcanoTimeGoods.emit(Result.failure(Exception(failure.message))) }
            }
            if (resp != null) _volcanoTimeGoods.emit(Result.success(resp.data.orEmpty()))
        }
    }
}
