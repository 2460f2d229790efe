/*
 * Builds the account screen: it wires each tile to an activity, popup, web page or network call,
 * inserts a workshop row in code, and shows the user's masked phone, UID and avatar. onViewCreated
 * only sets up views from cached data. onResume starts coroutines on lifecycleScope that refresh
 * the device count, the feedback dot, the customer-service entry and the message badge. Two fields
 * carry state between those refreshes and the click handlers: cvmList feeds the expiring-device
 * popup, and csEntry lets a customer-service click skip a network call. The event subscription
 * lives as long as the fragment, and the two result launchers are registered as property
 * initializers.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.customerservice.CustomerServiceActivity
import cn.elnonia.app.customerservice.CustomerServiceEntry
import cn.elnonia.app.databinding.LayoutMineFragmentBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters
import cn.elnonia.app.mine.dialog.ExpiringCvmPopup
import cn.elnonia.app.mine.feedback.FeedbackListActivity
import cn.elnonia.app.mine.granttransfer.GrantTransferActivity
import cn.elnonia.app.mine.msgcenter.MsgCenterActivity
import cn.elnonia.app.mine.order.OrderManageActivity
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.workshop.workflow.WorkflowListActivity
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.vo.PCLoginReq
import cn.elnonia.app.service.vo.PCScanInfo
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.generateGroupManageIntent
import com.galtator.utils.ex.waitGroupResults
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.FragmentContainerActivity
import kotlinx.coroutines.launch

class MineFragment : BaseCompatFragment<LayoutMineFragmentBinding>(), IEventMessageReceiver {
    /**
     * Subscribed when the fragment object is built and unregistered only in onDestroy, so messages
     * can arrive while no view exists; onEventMessageReceive's STARTED check keeps those from
     * touching mBinding.
     */
    private val mSub = GlobalEventBus.getInstance().getSubscriberMain(this).addAction("update_userInfo_finish").register()

    /**
     * Holds the entry from the most recent fetch by either refreshCustomerServiceEntry or
     * openOnlineCustomerService, and is null after a failed fetch; a click reuses it only when it
     * is enabled and has a non-blank URL.
     */
    private var csEntry: CustomerServiceEntry? = null

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutMineFragmentBinding {
        return LayoutMineFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * Clicks are wired first, then the workshop row is inserted, which depends on clGrant's parent
     * chain, and then user info is drawn from UserManager's cached copy; network refreshes wait
     * for onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i(TAG, "onViewCreated")
        setClick()
        addWorkshopEntry()
        initUserView(UserManager.getUserInfo())
    }

    private fun setClick() {
        mBinding.layBounty.click {
            // The tile stays disabled while BountyEntry.open runs, so repeated taps cannot start
            // overlapping opens; finally re-enables it even on exception or cancellation, and the
            // view check keeps it from writing to a binding whose view is gone.
            mBinding.layBounty.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    BountyEntry.open(requireContext())
                } finally {
                    if (view != null) mBinding.layBounty.isEnabled = true
                }
            }
        }
        mBinding.clMessage.click {
            val context = requireContext()
            val intent = Intent(context, MsgCenterActivity::class.java)
            // A fragment's context is normally its host activity, so NEW_TASK is added only for a
            // non-activity context, where startActivity would otherwise refuse to start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            Reporter.fire(REvent.ON_CLICK_MINE_MESSAGE())
        }

        mBinding.clUserInfo.click {
            PersonalInformationActivity.startPersonalInformationActivity(requireContext())
        }
        mBinding.clCvmCount.click {
            // The popup receives whatever list loadCvmCount last stored, which is empty before the
            // first resume or after a failed load; its callback opens renewal with every parameter
            // null, as the clRenew tile does.
            XPopup.Builder(requireContext())
                .atView(mBinding.clCvmCount)
                .hasShadowBg(false)
                .isViewMode(true)
                .asCustom(
                    ExpiringCvmPopup(
                        requireContext(),
                        cvmList,
                    ) {
                        RenewDeviceActivity.start(
                            context = requireContext(),
                            renewParameters = RenewParameters(null, null, null, null, null),
                        )
                    }
                ).show()
        }
        mBinding.tvSettings.click {
            SettingsActivity.startSettingsActivity(requireActivity())
            Reporter.fire(REvent.ON_CLICK_MINE_SETTINGS())
        }
        // 扫一扫功能
        mBinding.ivScan.click {
            // The result of the custom capture screen is delivered to scanLauncher.
            val options = ScanOptions().apply {
                setBeepEnabled(true)
                setOrientationLocked(false)
                setCaptureActivity(CustomCaptureActivity::class.java)
            }
            scanLauncher.launch(options)
        }
        // 在线客服
        mBinding.ivCustomer.click {
            openOnlineCustomerService()
        }
        // 订单管理
        mBinding.ivOderManager.click {
            startActivity(Intent(requireContext(), OrderManageActivity::class.java))
        }
        mBinding.tvOrderManager.click {
            startActivity(Intent(requireContext(), OrderManageActivity::class.java))
        }
        // 购买设备
        mBinding.clBuyCvm.click {
            Reporter.fire(REvent.ON_CLICK_MINE_CREATE())
            CvmActivity.start(requireContext())
        }
        // 续费设备
        mBinding.clRenew.click {
            RenewDeviceActivity.start(
                context = requireContext(),
                renewParameters = RenewParameters(null, null, null, null, null)
            )
        }
        // 升级设备
        mBinding.clUpgrade.click {
        }
        // 更换机型
        mBinding.clChange.click {
            CloudSpaceActivity.startCloudSpaceActivity(requireActivity())
        }
        // 权限转赠
        mBinding.clGrant.click {
            Reporter.fire(REvent.ON_CLICK_MINE_GRANT())
            GrantTransferActivity.startSelf(requireActivity())
        }
        // 代理邀请码 or 激活码
        mBinding.layActiveCode.click {
            UseCodeActivity.startUseCodeActivity(requireActivity())
            Reporter.fire(REvent.ON_CLICK_MINE_INVITE_CODE())
        }
        // 权限管家
        mBinding.layPermission.click {
            Reporter.fire(REvent.ON_CLICK_MINE_PERMISSTION())
            PermissionManagerActivity.startPermissionManagerActivity(requireContext())
        }
        // 福利交流群
        mBinding.layWelfareGroup.click {
            XPopup.Builder(requireContext())
                .asCustom(WelfareGroupDialog(requireContext(), lifecycleScope)).show()
        }
        // 【云手机】优惠券
        mBinding.layCoupon.click {
            // A failed call, missing data or blank configValue all end in the not_ready toast
            // before any URL is built.
            lifecycleScope.launch {
                httpCall2(showFailed = false) {
                    getSystemConfig(SystemConfigEnum.coupon_list_page_url::class.simpleName)
                }.let {
                    val url = it.data?.configValue
                    if (!it.isOk || url.isNullOrBlank()) {
                        ToastUtils.showShort(R.string.not_ready)
                        return@let
                    }
                    val processedUrl = (it.data?.configValue ?: "")
                        .replace("/#/", "/")
                        .replace("/#", "/")
                    // 获取用户信息
                    val user = UserManager.getCurrentUserInfo()
                    val token = user?.token ?: ""
                    val userId = user?.userId ?: ""
                    val channel = MainApplication.getChannelName() ?: ""
                    // 将用户信息作为 URL 参数拼接
                    val separator = if (processedUrl.contains("?")) "&" else "?"
                    val finalUrl = "$processedUrl${separator}runtime=appWebView&token=${Uri.encode(token)}&userId=${Uri.encode(userId)}&channel=${Uri.encode(channel)}"
                    WebViewActivity.startWebViewActivity(requireContext(), url = finalUrl, showTitleBar = false)
                }
            }
        }
        // 意见反馈 / 投诉
        mBinding.layOther.click {
            // A one-item attached list; picking its only entry opens the feedback list.
            XPopup.Builder(requireContext())
                .atView(mBinding.layOther)
                .isViewMode(true)
                .hasShadowBg(false)
                .asAttachList(
                    arrayOf("意见反馈 / 投诉"),
                    intArrayOf()
                ) { _, _ -> FeedbackListActivity.start(requireContext()) }
                .show()
        }
        // 【云手机】 网速测试
        mBinding.laySpeedTest.click {
            Reporter.fire(REvent.ON_CLICK_MINE_NET_SPEED())
            lifecycleScope.launch {
                httpCall2(showFailed = false) {
                    getSystemConfig(SystemConfigEnum.speed_test_url::class.simpleName)
                }.let {
                    val url = it.data?.configValue
                    if (!it.isOk || url.isNullOrBlank()) {
                        ToastUtils.showShort(R.string.not_ready)
                        return@let
                    }
                    // Unlike the coupon page, this URL is opened exactly as configured, with no
                    // added query and the default title bar.
                    WebViewActivity.startWebViewActivity(requireContext(), url = url)
                }
            }
        }
        // 云手机组 / 群组 编辑
        mBinding.layGroup.click {
            Reporter.fire(REvent.ON_CLICK_MINE_GROUP_MANAGER())
            val params = GroupManageParams(
                botFuncText = ResUtil.getString(R.string.move_selected_devices)
            )
            // generateGroupManageIntent can return null, in which case the click does nothing;
            // otherwise the result comes back through mWaitGroupResults.
            val intent = generateGroupManageIntent(context, params)
            intent?.let {
                mWaitGroupResults.launch(it)
            }
        }
    }

    // 工作台入口：纯代码动态插入到 clGrant 所在区块之后，不依赖 XML/strings/图片。
    // 注入包在 try/catch(Throwable) 中：任何层级/父容器异常仅跳过入口。
    private fun addWorkshopEntry() {
        try {
            // The walk goes clGrant's parent, then that view's parent (the section), then the
            // section's parent, which must be a LinearLayout. Any mismatch, or a section the
            // container does not hold, returns without adding anything.
            val grantParent = mBinding.clGrant.parent as? ViewGroup ?: return
            val section = grantParent.parent as? ViewGroup ?: return
            val container = section.parent as? LinearLayout ?: return
            val anchorIndex = container.indexOfChild(section).takeIf { it >= 0 } ?: return
            val ctx = requireContext()
            val d = ctx.resources.displayMetrics.density
            // This rounds to the nearest pixel: at density 2.75, dp(14) = 38.5 + 0.5 = 39 and
            // dp(13) = 35.75 + 0.5 = 36.25, which truncates to 36.
            fun dp(v: Int) = (v * d + 0.5f).toInt()
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                // Reuses the section's background so the inserted row looks like the neighbouring
                // blocks.
                background = section.background
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(14), dp(14), dp(14), dp(14))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = dp(13) }
                addView(TextView(ctx).apply {
                    text = "任务工坊"
                    setTextColor(Color.parseColor("#553833"))
                    textSize = 13f
                    setTypeface(typeface, Typeface.BOLD)
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(ctx).apply {
                    text = ">"
                    setTextColor(Color.parseColor("#8F736B"))
                    textSize = 14f
                })
                setOnClickListener { WorkflowListActivity.start(requireContext()) }
            }
            // Inserted directly after the section, so the row keeps its place below the grant
            // block whatever follows it.
            container.addView(row, anchorIndex + 1)
        } catch (t: Throwable) {
            Log.w(TAG, "addWorkshopEntry failed: ${t.message}")
        }
    }

    /**
     * A null argument leaves the name, UID and avatar as they were. The proxy and activity-center
     * blocks are hidden on every call.
     */
    private fun initUserView(userInfoResponse: UserInfoResponse.DataBean?) {
        Log.d(TAG, "initUserView: userInfoResponse=${userInfoResponse}")
        userInfoResponse?.let {
            mBinding.userName.text = maskPhone(it.mobilePhone)
            mBinding.cumulativeTime.text = "UID: ${it.userId ?: ""}"
            GlideUtils.load(mBinding.userAvatar, it.userImg, R.drawable.ic_mine_profile_placeholder, R.drawable.ic_mine_profile_placeholder)
        }
        mBinding.clProxy.visibility = View.GONE
        mBinding.clActivityCenter.visibility = View.GONE
    }

    /**
     * Replaced whole by loadCvmCount, never mutated in place, and read only when the count tile's
     * popup is built.
     */
    private var cvmList: List<CloudVM> = emptyList()
    private fun loadCvmCount() {
        lifecycleScope.launch {
            // Flattens every group's userPads and keeps the first pad for each equipmentId, so a
            // pad with id 7 listed in two groups counts once. Any exception yields an empty list,
            // so the count shows 0.
            cvmList = runCatching {
                AiDeviceCache.getDevices()
                    .flatMap {
                        it.userPads
                    }.distinctBy {
                        it.equipmentId
                    }
            }.getOrDefault(emptyList())
            if (isAdded) mBinding.tvCvmCount.text = cvmList.size.toString()
        }
    }

    /**
     * Only an 11-character value, after trimming, is masked: "12345678901" becomes "123****8901",
     * keeping the first three and last four characters. Null gives "", and other lengths come back
     * trimmed but unmasked.
     */
    private fun maskPhone(phone: String?): String {
        val normalized = phone?.trim().orEmpty()
        return if (normalized.length == 11) {
            normalized.substring(0, 3) + "****" + normalized.substring(7)
        } else {
            normalized
        }
    }

    /**
     * Runs on every resume. A failed fetch clears csEntry but leaves the icon's visibility
     * untouched, because visibility changes only when an entry came back.
     */
    private fun refreshCustomerServiceEntry() {
        lifecycleScope.launch {
            val entry = runCatching {
                AiChatClient.fetchCustomerServiceEntry(
                    bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                    token = UserManager.getCurrentUserToken(),
                )
            }.getOrNull()
            if (!isAdded) return@launch
            csEntry = entry
            if (entry != null) {
                mBinding.ivCustomer.visibility = if (entry.enabled && entry.entryUrl.isNotBlank()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    private fun openOnlineCustomerService() {
        // The cached path opens at once. Otherwise a fresh fetch decides: a null entry or blank
        // URL shows a retry toast, a disabled entry hides the icon and says service is not open,
        // and anything else opens the page.
        val cached = csEntry?.takeIf { it.enabled && it.entryUrl.isNotBlank() }
        if (cached != null) {
            CustomerServiceActivity.start(requireContext(), cached.buildUrl())
            return
        }
        lifecycleScope.launch {
            val entry = runCatching {
                AiChatClient.fetchCustomerServiceEntry(
                    bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                    token = UserManager.getCurrentUserToken(),
                )
            }.getOrNull()
            // The fetch may finish after the fragment is removed; stopping here avoids
            // requireContext and mBinding on a detached fragment.
            if (!isAdded) return@launch
            csEntry = entry
            when {
                entry == null || entry.entryUrl.isBlank() -> {
                    ToastUtils.showShort("客服接入失败，请稍后重试")
                }
                !entry.enabled -> {
                    mBinding.ivCustomer.visibility = View.GONE
                    ToastUtils.showShort("客服暂未开放")
                }
                else -> {
                    CustomerServiceActivity.start(requireContext(), entry.buildUrl())
                }
            }
        }
    }

    private fun refreshFeedbackDot() {
        lifecycleScope.launch {
            val count = runCatching {
                // Null data and any thrown error both count as 0, which hides the dot.
                httpCall2(showFailed = false) { feedbackUnreadCount() }.data ?: 0
            }.getOrDefault(0)
            if (isAdded) mBinding.vOtherDot.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")
        UserManager.getUserAction()?.updateUserInfo()
        loadCvmCount()
        refreshFeedbackDot()
        refreshCustomerServiceEntry()
        // The badge sums unread counts from four categories, with null data or a null category
        // counting 0: for example 2 + 0 + 1 + 0 = 3 shows the badge, and a total of 0 hides it.
        lifecycleScope.launch {
            httpCall2(showFailed = false) {
                getUnReadMessageSize()
            }.data.run {
                var count = 0
                count += this?.affiche?.unreadMessageSize ?: 0
                count += this?.transfer?.unreadMessageSize ?: 0
                count += this?.create?.unreadMessageSize ?: 0
                count += this?.repayment?.unreadMessageSize ?: 0
                mBinding.ivMsgBadge.visibleOrGone(count > 0)
            }
        }
    }

    override fun onEventMessageReceive(eventMessage: EventMessage) {
        // Events arriving before STARTED are ignored, so the header then shows only what
        // onViewCreated drew.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            when (eventMessage.action) {
                "update_userInfo_finish" -> {
                    initUserView(UserManager.getUserInfo())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the subscription made in the field initializer; after this, no event reaches this
        // fragment.
        mSub.unregister()
    }

    companion object {
        const val TAG = "MineFragment"
    }

    /**
     * registerForActivityResult must be called before the fragment is created, which a property
     * initializer guarantees; a cancelled scan has null contents and does nothing.
     */
    private val scanLauncher: ActivityResultLauncher<ScanOptions> =
        registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
            result.contents?.let { contents ->
                // 处理扫描后的内容
                Log.e(TAG, "scanLauncher : ${result.contents}")
                try {
                    // The scanned text must be JSON for PCScanInfo. Text that makes parsing throw
                    // lands in the catch and shows the same toast as a missing loginId.
                    val json = GsonUtils.fromJson(result.contents, PCScanInfo::class.java)
                    if (json.loginId.isNullOrEmpty()) {
                        ToastUtils.showLong("扫描失败\n请扫描PC版灵虾云手机登录二维码")
                    } else {
                        // Confirms the PC login the scanned code stands for.
                        lifecycleScope.launch {
                            // Only success gets a toast here; a failed confirmation adds no
                            // message of its own in this block.
                            if (httpCall2 { loginPc(PCLoginReq(json.loginId)) }.isOk()) {
                                ToastUtils.showShort("PC端登录成功")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, ": ${e.message}")
                    e.printStackTrace()
                    ToastUtils.showLong("扫描失败\n请扫描PC版灵虾云手机登录二维码")
                }
            }
        }


    /**
     * Device ids are copied into an ArrayList<Int> because Bundle.putIntegerArrayList requires
     * one. The group info and ids reach MoveGroupFragment under the keys GROUP_INFO and
     * TO_BE_MOVED_GROUP_LIST.
     */
    private val mWaitGroupResults = waitGroupResults { groupInfo, toBeMovedList ->
        if (isDetached) return@waitGroupResults
        val idList = toBeMovedList.map {
            it.equipmentId
        }.let {
            ArrayList<Int>(it)
        }
        FragmentContainerActivity.startContainer(
            context = requireContext(),
            fragmentClz = MoveGroupFragment::class.java,
            highlightBundle = Bundle().apply {
                putParcelableArrayList("GROUP_INFO", groupInfo)
                putIntegerArrayList("TO_BE_MOVED_GROUP_LIST", idList)
            }
        )
    }
}
