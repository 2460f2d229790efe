/*
 * Lets a user move one equipment item to a different data-center zone. On setup it requests the
 * item's current zone by equipment id and fills the header with its icon, name, id and zone name.
 * Tapping the target row opens a zone picker once a response is stored. The picked node is kept
 * and shown with its stock level. Confirm opens a popup holding both the current zone and the
 * picked node, and the activity finishes when that popup's callback runs.
 */
package cn.elnonia.app.home.changezone

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.ActivityChangeDcZoneBinding
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.helper.registerResult
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CurrZoneResp
import cn.elnonia.app.service.vo.Inventory
import cn.elnonia.app.service.vo.ZoneListResp

import com.blankj.utilcode.util.ColorUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.galtator.utils.GlideUtils
import com.britenia.baseview.BaseCompatActivity

import kotlinx.coroutines.launch

class ChangeDcZoneActivity : BaseCompatActivity<ActivityChangeDcZoneBinding>() {
    /**
     * When this is null, the request below is sent with a null equipment id.
     */
    val zoneExtras by lazy { getExtra<ZoneExtras>() }

    private var currZoneResp: CurrZoneResp? = null

    /**
     * Stays null until the picker returns RESULT_OK, and it gates the confirm action.
     */
    private var choseNode: ZoneListResp.Node? = null

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityChangeDcZoneBinding {
        return ActivityChangeDcZoneBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.iconBackIcon.click {
            finish()
        }
        mBinding.appbar.titleText.text = getString(R.string.change_zone)

        lifecycleScope.launch {
            val resp = httpCall2 {
                getZoneChangeEquipment(zoneExtras?.equipmentId)
            }
            // Stored before isOk is checked, so the click handlers below test only whether it is
            // non-null.
            currZoneResp = resp.data
            if (resp.isOk() && currZoneResp != null) {
                GlideUtils.load(mBinding.ivIcon, currZoneResp?.configIconUrl)
                mBinding.tvName.text = currZoneResp?.padName
                // A missing equipment id is formatted as 0, and a null result from
                // convertTo11Digits is shown as "-".
                mBinding.tvId.text =
                    getString(
                        R.string.home_equipment_id,
                        NewCvmModel.convertTo11Digits(currZoneResp?.equipmentId ?: 0) ?: "-"
                    )
                mBinding.tvZone.text = currZoneResp?.dcName
            }
        }

        mBinding.clTarget.click {
            // Ignored until the request has stored a response, since the picker needs the current
            // zone.
            if (currZoneResp != null) {
                chooseZoneLauncher.launch(ChooseExtras(currZoneResp!!))
            }
        }

        mBinding.tvConfirm.click {
            // Both the current zone and a picked node are required; otherwise the tap does
            // nothing.
            if (currZoneResp != null && choseNode != null) {
                XPopup.Builder(this).asCustom(
                    ChangeZoneConfirmPopup(
                        this,
                        currZoneResp!!,
                        choseNode!!
                    ) {
                        finish()
                    }
                ).show()
            }
        }
    }

    // Shows the chosen target zone and its stock level once a zone has been picked
    private var chooseZoneLauncher =
        registerResult<ChooseExtras, ZoneListResp.Node>(ChooseZoneActivity::class.java) { result, node ->
            if (result == RESULT_OK) {
                choseNode = node
                // A null node brings back the placeholder, hides the target and stock views, and
                // disables confirm.
                mBinding.tvChoose.visibleOrGone(choseNode == null)
                mBinding.tvTargetZone.visibleOrGone(choseNode != null)
                mBinding.tvStock.visibleOrGone(choseNode != null)
                mBinding.ivStock.visibleOrGone(choseNode != null)
                mBinding.tvConfirm.isEnabled = choseNode != null

                mBinding.tvTargetZone.text = choseNode?.dcName
                // Finds the Inventory entry whose level equals the node's inventory. If none
                // matches, the stock text and tint keep their previous values.
                val inventory = Inventory.values().find {
                    choseNode?.inventory == it.level
                }
                inventory?.let {
                    mBinding.tvStock.text = it.desc
                    mBinding.ivStock.imageTintList = ColorStateList.valueOf(
                        ColorUtils.getColor(it.color)
                    )
                }
            }
        }

    companion object {
        @JvmStatic
        fun startSelf(context: Context, zoneExtras: ZoneExtras) {
            context.startActivity(
                Intent(context, ChangeDcZoneActivity::class.java)
                    .apply {
                        putExtra("_extra_", zoneExtras)
                    })
        }
    }
}
