/*
 * Shows one of four paged record lists (grants or transfers, mine or theirs), chosen by the
 * fragment arguments, in a pull-to-refresh list with load-more. Refresh, load-more and onSearch
 * all go through loadData. loadData raises a generation counter, picks one of four suspend loaders
 * by businessType and type, and applies the result only if no newer load has started since. The
 * loaders read currentPage and pageSize when they build the request, so the page state must be set
 * before loadData is called. A full page of 10 items is taken to mean more may follow.
 */
package cn.elnonia.app.mine.granttransfer.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentAuthorizationRecordBinding
import cn.elnonia.app.databinding.ItemRenewEmptyBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.launch

class AuthorizationRecordFragment : BaseCompatFragment<FragmentAuthorizationRecordBinding>() {

    companion object {
        private const val ARG_BUSINESS_TYPE = "business_type"
        private const val ARG_TYPE = "type"

        /**
         * Both ints go into the arguments Bundle, which survives fragment recreation; the
         * businessType and type getters read them back and fall back to 0 when arguments are
         * absent.
         */
        fun newInstance(businessType: Int, type: Int): AuthorizationRecordFragment {
            val fragment = AuthorizationRecordFragment()
            val args = Bundle()
            args.putInt(ARG_BUSINESS_TYPE, businessType)
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    // 0:授权 其他:转让
    private val businessType: Int
        get() = arguments?.getInt(ARG_BUSINESS_TYPE, 0) ?: 0

    // 0:我的 其他:他的
    private val type: Int
        get() = arguments?.getInt(ARG_TYPE, 0) ?: 0

    /**
     * Assigned in setupRecyclerView, which setUp runs before the first load, so loadData can use
     * it without a check.
     */
    private lateinit var adapter: AuthorizationRecordAdapter
    /**
     * One-based page index; the loaders read this field directly, so callers change it before
     * loadData rather than passing a page number.
     */
    private var currentPage = 1
    private val pageSize = 10
    private var hasMoreData = true
    /**
     * Kept so that refresh and load-more reuse the last search; loadData falls back to it when no
     * searchWord is passed.
     */
    private var currentSearchKeyword: String = ""

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAuthorizationRecordBinding {
        return FragmentAuthorizationRecordBinding.inflate(inflater, container, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupRefreshLayout()
        // Starts a refresh, which runs the listener from setupRefreshLayout, so the first page
        // loads through the isRefresh path.
        mBinding.refreshLayout.autoRefresh()
    }

    private fun setupRecyclerView() {
        adapter = AuthorizationRecordAdapter(R.layout.item_authorization_record)
        mBinding.rvRecord.adapter = adapter
        // Shown by the adapter when the list is empty, for example when a refresh or search
        // returns zero records.
        adapter.setEmptyView(ItemRenewEmptyBinding.inflate(LayoutInflater.from(requireContext())).apply {
            tvEmpty.text = getString(R.string.upload_record_empty)
        }.root)
    }

    private fun setupRefreshLayout() {
        mBinding.refreshLayout.setOnRefreshListener {
            // Resetting hasMoreData here re-enables load-more after an earlier page reported the
            // end of the list.
            currentPage = 1
            hasMoreData = true
            loadData(isRefresh = true)
        }

        mBinding.refreshLayout.setOnLoadMoreListener {
            // isLoadingMore stops a second footer callback from raising currentPage again while a
            // load-more is still in flight.
            if (hasMoreData && !isLoadingMore) {
                // The page is raised before loading because the loader reads currentPage; the
                // catch block lowers it again if the request fails.
                currentPage++
                loadData(isLoadMore = true)
            } else {
                mBinding.refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * Mirrors the adapter contents: replaced on refresh and appended on load-more.
     */
    private var allRecordList = listOf<AuthorizationRecordItem>()


    private var isLoadingMore = false

    /**
     * Raised on every load; a response whose load is no longer the latest is dropped.
     */
    private var loadGeneration = 0

    /**
     * Uses the refresh path, so no loading dialog appears and the new first page replaces the
     * list; the stored keyword also filters later refreshes and load-more pages.
     */
    fun onSearch(keyword: String) {
        currentSearchKeyword = keyword
        currentPage = 1
        hasMoreData = true
        loadData(isRefresh = true, searchWord = keyword)
    }

    private fun loadData(isRefresh: Boolean = false, isLoadMore: Boolean = false, searchWord: String? = null) {
        // Captured before the coroutine starts, so each launch can later compare it with the
        // counter to tell whether it is still the latest load.
        val generation = ++loadGeneration
        if (isLoadMore) {
            // Set synchronously, before launch, so a load-more callback arriving before the
            // coroutine runs already sees the flag.
            isLoadingMore = true
        }
        lifecycleScope.launch {
            // Refresh and load-more have their own indicators in the layout, so the loading dialog
            // is only for calls with neither flag.
            if (!isRefresh && !isLoadMore) {
                showCommonLoading()
            }
            try {
                // A blank keyword reaches the loaders, which send null so the server applies no
                // filter.
                val actualSearchWord = searchWord ?: currentSearchKeyword
                // businessType 0 means grants and anything else means transfers; type 0 means mine
                // and anything else means theirs. For example, businessType 1 with type 0 calls
                // loadTransferredList.
                val newItems = if (businessType == 0) {
                    // 授权
                    if (type == 0) {
                        // 授权记录：我的 (selectEquipmentAuthorizeRecord)
                        loadAuthorizedList(actualSearchWord)
                    } else {
                        // 授权记录：他的 (selectEquipmentAcceptAuthorizeRecord)
                        loadAuthorizedToMeList(actualSearchWord)
                    }
                } else {
                    // 转让
                    if (type == 0) {
                        // 转让记录：我的 (selectEquipmentMakeOverRecord)
                        loadTransferredList(actualSearchWord)
                    } else {
                        // 转让记录：他的 (selectEquipmentAcceptMakeOverRecord)
                        loadTransferredToMeList(actualSearchWord)
                    }
                }

                // For example, a load-more gets generation 3 and a search typed meanwhile gets 4;
                // when the load-more returns, 3 != 4, so its items are dropped.
                if (generation != loadGeneration) {
                    // A newer load replaced this one. Only the load-more footer it opened is closed.
                    if (isLoadMore) mBinding.refreshLayout.finishLoadMore()
                    return@launch
                }

                // With pageSize 10, a page of 10 items keeps load-more enabled, while 7 items mark
                // the end of the list.
                hasMoreData = newItems.size >= pageSize

                if (isRefresh) {
                    allRecordList = newItems
                    adapter.setList(newItems)
                    mBinding.refreshLayout.finishRefresh()
                    if (hasMoreData) {
                        // Clears any earlier no-more-data state so the footer can load again after
                        // a fresh first page.
                        mBinding.refreshLayout.setNoMoreData(false)
                    } else {
                        mBinding.refreshLayout.finishRefreshWithNoMoreData()
                    }
                } else if (isLoadMore) {
                    // allRecordList is appended alongside the adapter so both keep the same order.
                    allRecordList = allRecordList + newItems
                    adapter.addData(newItems)
                    if (hasMoreData) {
                        mBinding.refreshLayout.finishLoadMore()
                    } else {
                        mBinding.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    allRecordList = newItems
                    adapter.setList(newItems)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A stale failure changes no paging state; only the footer this load opened is
                // closed as failed.
                if (generation != loadGeneration) {
                    if (isLoadMore) mBinding.refreshLayout.finishLoadMore(false)
                    return@launch
                }
                if (isRefresh) {
                    mBinding.refreshLayout.finishRefresh(false)
                } else if (isLoadMore) {
                    mBinding.refreshLayout.finishLoadMore(false)
                    // Undoes the increment made in the load-more listener, so the next attempt
                    // requests the same page again.
                    currentPage--
                }
            } finally {
                // finally also runs after the early return@launch, so the dialog and isLoadingMore
                // are cleared for stale loads too.
                if (!isRefresh && !isLoadMore) {
                    dismissLoading()
                }
                if (isLoadMore) {
                    isLoadingMore = false
                }
            }
        }
    }

    /**
     * 授权记录：我的
     * selectEquipmentAuthorizeRecord
     */
    private suspend fun loadAuthorizedList(searchWord: String? = null): List<AuthorizationRecordItem> {
        // A null response, data or records list yields an empty list, which sets hasMoreData to
        // false in loadData.
        val response = vmosHttpRequest {
            setApiServer {
                ServiceManager.retrofit.selectEquipmentAuthorizeRecord(
                    currentPage, pageSize, if (searchWord.isNullOrBlank()) null else searchWord
                )
            }
        }
        
        // Missing text fields become empty strings. authorizerName takes padModel and
        // authorizerPhone takes padCode, as mapped here.
        return response?.data?.records?.map { record ->
            AuthorizationRecordItem(
                deviceId = record.equipmentId?.toString() ?: "",
                deviceName = record.padModel ?: "",
                phone = record.mobilePhone ?: "",
                authorizedTime = record.authorizeTime ?: "",
                startTime = record.startTime ?: "",
                endTime = record.endTime ?: "",
                authorizerName = record.padModel ?: "",
                authorizerPhone = record.padCode ?: "",
                type = 0, // 授权
                userType = 0 // 我的
            )
        } ?: emptyList()
    }

    /**
     * 授权记录：他的
     * selectEquipmentAcceptAuthorizeRecord
     */
    private suspend fun loadAuthorizedToMeList(searchWord: String? = null): List<AuthorizationRecordItem> {
        val response = vmosHttpRequest {
            setApiServer {
                ServiceManager.retrofit.selectEquipmentAcceptAuthorizeRecord(
                    currentPage, pageSize, if (searchWord.isNullOrBlank()) null else searchWord
                )
            }
        }
        
        // Same mapping as loadAuthorizedList, except that userType is 1.
        return response?.data?.records?.map { record ->
            AuthorizationRecordItem(
                deviceId = record.equipmentId?.toString() ?: "",
                deviceName = record.padModel ?: "",
                phone = record.mobilePhone ?: "",
                authorizedTime = record.authorizeTime ?: "",
                startTime = record.startTime ?: "",
                endTime = record.endTime ?: "",
                authorizerName = record.padModel ?: "",
                authorizerPhone = record.padCode ?: "",
                type = 0, // 授权
                userType = 1 // 他的
            )
        } ?: emptyList()
    }

    /**
     * 转让记录：我的
     * selectEquipmentMakeOverRecord
     */
    private suspend fun loadTransferredList(searchWord: String? = null): List<AuthorizationRecordItem> {
        val response = vmosHttpRequest {
            setApiServer {
                ServiceManager.retrofit.selectEquipmentMakeOverRecord(
                    currentPage, pageSize, if (searchWord.isNullOrBlank()) null else searchWord
                )
            }
        }
        
        // The shared time fields are filled from the transfer fields (authorizedTime from
        // remainingTime, startTime from makeOverTime, endTime from signExpirationTime). The
        // nullable transfer values are also passed unchanged in their own fields.
        return response?.data?.records?.map { record ->
            AuthorizationRecordItem(
                deviceId = record.equipmentId?.toString() ?: "",
                deviceName = record.padModel ?: "",
                phone = record.mobilePhone ?: "",
                authorizedTime = record.remainingTime ?: "",
                startTime = record.makeOverTime ?: "",
                endTime = record.signExpirationTime ?: "",
                authorizerName = record.padModel ?: "",
                authorizerPhone = record.padCode ?: "",
                type = 1, // 转让
                userType = 0, // 我的
                makeOverStatus = record.makeOverStatus,
                signExpirationTime = record.signExpirationTime,
                remainingTime = record.remainingTime,
                makeOverTime = record.makeOverTime,
                obviousRemainingTime = record.remainingTime
            )
        } ?: emptyList()
    }

    /**
     * 转让记录：他的
     * selectEquipmentAcceptMakeOverRecord
     */
    private suspend fun loadTransferredToMeList(searchWord: String? = null): List<AuthorizationRecordItem> {
        val response = vmosHttpRequest {
            setApiServer {
                ServiceManager.retrofit.selectEquipmentAcceptMakeOverRecord(
                    currentPage, pageSize, if (searchWord.isNullOrBlank()) null else searchWord
                )
            }
        }
        
        // Same mapping as loadTransferredList, except that userType is 1.
        return response?.data?.records?.map { record ->
            AuthorizationRecordItem(
                deviceId = record.equipmentId?.toString() ?: "",
                deviceName = record.padModel ?: "",
                phone = record.mobilePhone ?: "",
                authorizedTime = record.remainingTime ?: "",
                startTime = record.makeOverTime ?: "",
                endTime = record.signExpirationTime ?: "",
                authorizerName = record.padModel ?: "",
                authorizerPhone = record.padCode ?: "",
                type = 1, // 转让
                userType = 1, // 他的
                makeOverStatus = record.makeOverStatus,
                signExpirationTime = record.signExpirationTime,
                remainingTime = record.remainingTime,
                makeOverTime = record.makeOverTime,
                obviousRemainingTime = record.remainingTime
            )
        } ?: emptyList()
    }

}
