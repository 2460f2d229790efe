package cn.elnonia.app.home

import androidx.lifecycle.MutableLiveData
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.PageResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 续费设备页的数据：某商品某配置下可续费的云机（分页、按名称搜索）与该商品的配置列表。
 *
 * Values are posted, so the calls may run on any thread (the search runs on IO).
 */
class RenewPresenter {

    val renewData = MutableLiveData<RenewState>()
    val configsData = MutableLiveData<MutableList<Config>?>()

    /** 可续费设备总数 */
    val countData = MutableLiveData<Int>()

    private var goodId: Int? = null
    private var configId: Int? = null
    private var mode: RenewMode? = null
    private var query: String? = null
    private var currentPage = 1

    suspend fun fetchData(goodId: Int, configId: Int, mode: RenewMode) {
        this.goodId = goodId
        this.configId = configId
        this.mode = mode
        load(1)
    }

    suspend fun loadMore() {
        load(currentPage + 1)
    }

    /** A blank query lists every device again. */
    suspend fun search(query: String) {
        this.query = query.ifBlank { null }
        load(1)
    }

    /** [search] as a flow that emits once the search has finished. */
    fun searchFlow(query: String): Flow<Unit> = flow { emit(search(query)) }

    suspend fun loadConfigs(goodId: String) {
        val resp = httpCall2 { getGoodConfigByMonthId(goodId) }
        if (resp.isOk()) configsData.postValue(resp.data?.toMutableList())
    }

    /**
     * Does nothing before fetchData has named the good, config and mode. A single-device mode
     * keeps only that device.
     */
    private suspend fun load(page: Int) {
        val goodId = goodId ?: return
        val configId = configId ?: return
        val mode = mode ?: return
        val resp = httpCall2 {
            remainingRecords(configId.toString(), goodId.toString(), padName = query, current = page, size = PAGE_SIZE)
        }
        val data = resp.data
        if (!resp.isOk() || data == null) {
            renewData.postValue(RenewState.Failure)
            return
        }
        currentPage = page
        val records = data.records.orEmpty()
            .filter { mode !is RenewMode.SingleMode || it.equipmentId.toString() == mode.equipmentId }
            .map {
                CvmItemData.Renew(
                    equipmentId = it.equipmentId,
                    deviceId = it.subCode,
                    deviceName = it.padName,
                    deviceTimeRemaining = it.signExpirationTimeTamp,
                    mode = mode,
                )
            }
        renewData.postValue(RenewState.Success(records, PageResponse(data.current ?: page, data.pages, data.total)))
        countData.postValue(data.total ?: records.size)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
