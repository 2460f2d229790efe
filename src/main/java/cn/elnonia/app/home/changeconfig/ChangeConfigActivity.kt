/*
 * Lets the user replace the configuration of one piece of equipment. setUp loads the current
 * configuration over the network into currConfigResp and fills the header views with it. Tapping
 * the target card opens ChooseConfigActivity with that response, and the returned choice is kept
 * in choseConfig and shown on the card. Confirm needs both values and hands them to
 * ChangeConfigConfirmPopup, whose callback closes this screen. Because the target card and confirm
 * read currConfigResp, they do nothing until the request has finished.
 */
package cn.elnonia.app.home.changeconfig

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.ActivityChangeConfigBinding
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.helper.registerResult
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp
import androidx.lifecycle.lifecycleScope
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.GlideUtils
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class ChangeConfigActivity : BaseCompatActivity<ActivityChangeConfigBinding>() {

    companion object {
        private const val TAG = "ChangeConfigActivity"
    }

    @Parcelize
    data class Extras(
        var equipmentId: String? = null,
    ) : Parcelable

    /**
     * Read lazily from the launching intent; when absent, every equipmentId below is null.
     */
    private val extras: Extras? by lazy { getExtra() }

    /**
     * Target picked in ChooseConfigActivity; it stays null until an OK result arrives, and confirm
     * does nothing while it is null.
     */
    private var choseConfig: GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo? = null
    /**
     * Holds the fetched current configuration; it stays null until the request returns.
     */
    private var currConfigResp: GetUpOrDownEquipmentResp? = null

    private var chooseConfigLauncher = registerResult<ChooseConfigActivity.Extras, GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo>(
        ChooseConfigActivity::class.java,
    ) { code, config: GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo? ->
        if (code == RESULT_OK) {
            // Only an OK result replaces the choice; any other result code leaves the previous
            // choice and views as they were.
            choseConfig = config
            // The placeholder texts show only while nothing is chosen and the target texts only
            // once something is, so exactly one pair is visible.
            mBinding.tvChoose.visibleOrGone(choseConfig == null)
            mBinding.tvChooseHint.visibleOrGone(choseConfig == null)
            mBinding.tvTargetConfig.visibleOrGone(choseConfig != null)
            mBinding.tvTargetDesc.visibleOrGone(choseConfig != null)
            mBinding.tvConfirm.isEnabled = choseConfig != null
            mBinding.clTarget.setBackgroundResource(
                if (choseConfig != null) R.drawable.bg_change_config_card_selected else R.drawable.bg_change_config_card_default
            )
            mBinding.tvTargetConfig.text = choseConfig?.configName
            mBinding.tvTargetDesc.text = choseConfig?.let { config ->
                buildString {
                    // Example: a price of 12.5 with blurb "4 core" gives "12.5/天 / 4 core", and a
                    // null or blank blurb gives just "12.5/天".
                    append(config.dayAveragePrice).append("/天")
                    config.configBlurb?.takeIf { it.isNotBlank() }?.let { blurb ->
                        append(" / ").append(blurb)
                    }
                }
            } ?: ""
        }
    }

    /**
     * Closes this screen once the pay screen reports RESULT_OK; the result carries no data.
     */
    val payLauncher = registerResult<ChangeConfigPayActivity.ChangeConfigExtra, Void>(
        ChangeConfigPayActivity::class.java,
    ) { code, data: Void? ->
        if (code == RESULT_OK) {
            finish()
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityChangeConfigBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: equipmentId=${extras?.equipmentId}")
        mBinding.appbar.backTouch.click { finish() }
        mBinding.appbar.titleText.text = getString(R.string.change_config)

        lifecycleScope.launch {
            // A null equipmentId is passed to the request unchanged.
            val resp = httpCall2 { getUpOrDownEquipment(extras?.equipmentId) }
            currConfigResp = resp.data
            if (resp.isOk() && currConfigResp != null) {
                GlideUtils.load(mBinding.ivIcon, currConfigResp?.configIconUrl)
                mBinding.tvName.text = currConfigResp?.configName
                // A missing equipment id is formatted as 0
                mBinding.tvId.text = getString(
                    R.string.home_equipment_id,
                    NewCvmModel.convertTo11Digits(currConfigResp?.equipmentId?.toInt() ?: 0)
                        ?: "-"
                )
                // String templating prints a null price as "null/天".
                mBinding.tvAvgPrice.text = "${currConfigResp?.dayAveragePrice}/天"
            }
        }

        // Taps before the current configuration has loaded are ignored, because the chooser needs
        // it as input.
        mBinding.clTarget.click {
            currConfigResp?.let { resp ->
                chooseConfigLauncher.launch(ChooseConfigActivity.Extras(
                    extras?.equipmentId,
                    resp
                ))
            }
        }

        mBinding.tvConfirm.click {
            // Both guards quietly ignore the tap, although tvConfirm is only enabled once a target
            // is chosen.
            val currResp = currConfigResp ?: return@click
            val targetConfig = choseConfig ?: return@click

            // This screen closes only when the popup invokes its callback.
            XPopup.Builder(this)
                .asCustom(
                    ChangeConfigConfirmPopup(
                    this,
                    currResp,
                    targetConfig,
                    {
                        finish()
                    }
                ))
                .show()
        }
    }
}
