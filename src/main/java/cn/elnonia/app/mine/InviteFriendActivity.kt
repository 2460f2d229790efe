/*
 * Builds the invite-friends screen: it loads the user's invitation record, shows the invited count
 * and reward, and keeps that record for the invite-code popup. It also wires the share and
 * profit-detail entries and a form that redeems a typed code. Two read-only rule tables fill from
 * fixed lists. The network calls run in lifecycleScope on the main dispatcher. Each call shows the
 * common loading view and dismisses it on both the error path and the success path.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityInviteFriendBinding
import cn.elnonia.app.databinding.ItemInviteRuleHeaderBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.mine.dialog.MyInviteCodePopup
import cn.elnonia.app.mine.dialog.ShareInvitationPopup
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.ExchangeInviteCode
import cn.elnonia.app.service.vo.InvitationRecordResponse
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.galtator.utils.dp
import com.galtator.utils.visible
import com.britenia.ability.base.SafeClickListener
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.BasePromptDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InviteFriendActivity : BaseCompatActivity<ActivityInviteFriendBinding>() {
    companion object {
        const val TAG = "InviteFriendActivity"

        /** 跳转到本界面 */
        fun startInviteFriendActivity(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    InviteFriendActivity::class.java
                )
            )
        }
    }

    /**
     * Last invitation record fetched in setUp. It stays null until that request succeeds, and also
     * if the request fails.
     */
    private var response: InvitationRecordResponse? = null

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityInviteFriendBinding {
        return ActivityInviteFriendBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        // The top container is shown only when the common config exists and its switch is true.
        // Otherwise it keeps its visibility from the layout.
        if (VmosHelper.getCommonConfig()?.registerInvitationSwitch == true){
            mBinding.topContainer.visible()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            showCommonLoading()
            // vmosHttpRequest yields null when the call fails, after setErrorHandler has run. The
            // elvis return then skips the field assignment and the text updates, so the counters
            // keep their layout text.
            val response = vmosHttpRequest<InvitationRecordResponse> {
                setApiServer {
                    ServiceManager.retrofit.getInvitationRecord()
                }
                setErrorHandler {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            // The local val shadows the field, so the class field is named explicitly to keep the
            // result for the invitation-code popup.
            this@InviteFriendActivity.response = response
            dismissLoading()
            // Both strings are formatted from the stored record's data. A null data object or null
            // count is passed through as the format argument.
            mBinding.inviteNumber.text =
                ResUtil.getString(
                    R.string.invite_number,
                    this@InviteFriendActivity.response?.data?.invitedCount
                )
            mBinding.rewardNumber.text =
                ResUtil.getString(
                    R.string.reward_number,
                    this@InviteFriendActivity.response?.data?.rewardBeans
                )
        }
        mBinding.inviteFriend.iconBackIcon.setOnClickListener {
            finish()
        }
        mBinding.inviteFriend.titleText.text = getString(R.string.invite_award)
        mBinding.inviteFriend.rightText.text = getString(R.string.detail_rule)
        mBinding.inviteFriend.rightText.click {
            WebViewActivity.startWebViewActivity(
                this,
                getString(R.string.detail_rule),
                "https://invite.example/invite/inviteRule"
            )
        }
        // Only afterTextChanged does any work. The other two callbacks are required by TextWatcher
        // and left empty.
        mBinding.activationCode.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The confirm button is enabled only while the field holds at least one character.
                // Example: typing "A" enables it, and deleting back to "" disables it.
                mBinding.confirmButton.isEnabled = s.isNullOrEmpty().not()
            }
        })
        mBinding.confirmButton.setOnClickListener(safeOnclick)
        mBinding.tvProfitDetail.click {
            InviteProfitDetailActivity.startSelf(this)
        }
        mBinding.tvInviteNow.click {
            XPopup.Builder(this)
                .asCustom(ShareInvitationPopup(this, lifecycleScope))
                .show()
        }
        // The popup is built at click time from the current field. A tap before the record request
        // succeeds hands it null data.
        mBinding.tvInvitationCode.click {
            XPopup.Builder(this)
                .asCustom(MyInviteCodePopup(this, response?.data))
                .show()
        }

        val rule1Adapter = InviteRuleAdapter()
        // The header is inflated without a parent, so it gets no layout params from a container.
        // The next line gives it full width and a 32 dp height explicitly.
        val header1Binding = ItemInviteRuleHeaderBinding.inflate(LayoutInflater.from(this),null,false)
        header1Binding.root.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,32.dp())
        rule1Adapter.setHeaderView(header1Binding.root)
        mBinding.rvRule1.adapter = rule1Adapter
        mBinding.rvRule1.setHasFixedSize(true)
        // Nested scrolling is turned off so the list does not take part in nested scrolling with a
        // scrolling parent.
        mBinding.rvRule1.isNestedScrollingEnabled = false
        rule1Adapter.setList(getRules1())

        val rule2Adapter = InviteRuleAdapter()
        val header2Binding = ItemInviteRuleHeaderBinding.inflate(LayoutInflater.from(this),null,false)
        header2Binding.root.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,32.dp())
        // Only the second table relabels its header column; the first keeps the header text from
        // the item layout.
        header2Binding.tvChargeCountHeader.text = getString(R.string.buy_renew)
        rule2Adapter.setHeaderView(header2Binding.root)
        mBinding.rvRule2.adapter = rule2Adapter
        mBinding.rvRule2.setHasFixedSize(true)
        mBinding.rvRule2.isNestedScrollingEnabled = false
        rule2Adapter.setList(getRules2())
    }

    /**
     * Fixed rows for the first table: each pairs a numeric range with the rate shown beside it.
     * The bands run upward from the lowest row to an open top row.
     */
    private fun getRules1(): List<InviteRule> {
        return listOf(
            InviteRule("小于500", "无返豆"),
            InviteRule("500~999", "2%"),
            InviteRule("1000~1999", "3%"),
            InviteRule("2000~2999", "4%"),
            InviteRule("3000~4999", "5%"),
            InviteRule("5000~9999", "6%"),
            InviteRule("10000~19999", "7%"),
            InviteRule("20000~49999", "8%"),
            InviteRule("大于等于50000", "10%")
        )
    }

    /**
     * Fixed rows for the second table: each pairs a card type and its day count with the rate
     * shown beside it.
     */
    private fun getRules2(): List<InviteRule> {
        return listOf(
            InviteRule("体验卡（3天）", "无返豆"),
            InviteRule("月卡（30天）", "1%"),
            InviteRule("季卡（90天）", "2%"),
            InviteRule("年卡（365天）", "5%")
        )
    }

    /**
     * Handles clicks through SafeClickListener and dispatches on the view id. Only the confirm
     * button is handled; any other id falls through the when and does nothing.
     */
    private val safeOnclick = object : SafeClickListener() {
        override fun onSafeClick(v: View?) {
            when (v?.id) {
                R.id.confirm_button -> {
                    val activationCode = mBinding.activationCode.editText.text.toString()
                    // This check repeats the button-enable rule so an empty code is never sent,
                    // even if the click arrives while the field is empty.
                    if (activationCode.isEmpty()) {
                        ToastUtils.showShort(v.context.getString(R.string.input_empty_not_allown))
                        return
                    }
                    // The code is read before the coroutine starts, so the request sends the text
                    // as it was at click time.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showCommonLoading()
                        val response = vmosHttpRequest<BaseResponse> {
                            setApiServer {
                                ServiceManager.retrofit.inviteCodeExchange(
                                    ExchangeInviteCode(
                                        activationCode
                                    )
                                )
                            }
                            // On failure the loading view is dismissed and the server message
                            // appears in a prompt dialog with the error icon. The elvis return
                            // below then skips the success dialog.
                            setErrorHandler {
                                dismissLoading()
                                BasePromptDialog(this@InviteFriendActivity)
                                    .setPromptIcon(R.mipmap.img_prompt_error)
                                    .setMessage(it.message)
                                    .showDialog()
                            }
                        } ?: return@launch
                        // On success the loading view is dismissed and a success prompt is shown.
                        // The invite and reward counters are not reloaded here.
                        dismissLoading()
                        BasePromptDialog(this@InviteFriendActivity)
                            .setPromptIcon(R.mipmap.invite_success)
                            .setMessage(getString(R.string.bind_success))
                            .showDialog()
                    }
                }
            }
        }
    }

}
