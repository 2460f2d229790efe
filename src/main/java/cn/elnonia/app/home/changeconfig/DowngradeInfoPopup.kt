/*
 * Centered popup that explains a downgrade's price breakdown from one price-info response. When it
 * is created it fills the amount fields and wires three title labels to show explanatory bubbles.
 */
package cn.elnonia.app.home.changeconfig

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupDowngradeInfoBinding
import cn.elnonia.app.dialog.RedBubbleTipPopup
import cn.elnonia.app.service.vo.GetUpOrDownPriceInfoResp

class DowngradeInfoPopup(context: Context,val priceInfoResp: GetUpOrDownPriceInfoResp
) : CenterPopupView(context) {

    /**
     * Set in onCreate, because the popup layout only exists after super.onCreate.
     */
    private lateinit var binding: PopupDowngradeInfoBinding

    override fun getImplLayoutId(): Int {
        return R.layout.popup_downgrade_info
    }

    override fun onCreate() {
        super.onCreate()
        binding = PopupDowngradeInfoBinding.bind(popupImplView)
        binding.tvOriginalDeviceBalanceTitle.click {
            // Each tap builds a new bubble anchored at the tapped title. destroy-on-dismiss stops
            // old bubbles from piling up.
            XPopup.Builder(context).atView(binding.tvOriginalDeviceBalanceTitle).isDestroyOnDismiss(true)
                .asCustom(RedBubbleTipPopup(context,"设备剩余时长 * 每天均价")).show()
        }
        binding.tvNewDeviceCostTitle.click {
            XPopup.Builder(context).atView(binding.tvNewDeviceCostTitle).isDestroyOnDismiss(true)
                .asCustom(RedBubbleTipPopup(context,"当前配置的标准存储大小，非实际降级后的存储大小，选择保留数据降级后存储大小不变")).show()
        }
        binding.tvNewDeviceDurationTitle.click {
            XPopup.Builder(context).atView(binding.tvNewDeviceDurationTitle).isDestroyOnDismiss(true)
                .asCustom(RedBubbleTipPopup(context,"取设备剩余金额 / 设备成本")).show()
        }

        binding.tvOriginalDeviceBalanceAmount.text = StringUtils.getString(R.string.format_rmb, priceInfoResp.oldEquipmentMoney)
        // Sizes are printed as raw values with a "G" suffix. A null field shows as "null".
        binding.tvStorageSizeAmount.text = "${priceInfoResp.oldEquipmentDataSize}G"
        binding.tvNewDeviceCostAmount.text = "${priceInfoResp.newEquipmentDataSize}G"
        binding.tvNewConfigPrice2.text = StringUtils.getString(R.string.per_day, priceInfoResp.newEquipmentDayAvgPrice?.toString())
        binding.tvNewDeviceDurationAmount.text = StringUtils.getString(R.string.format_day, priceInfoResp.newEquipmentTime)

        // Only the formula is shown, built as text from the response fields. No division is done
        // here, and a null field appears as "null".
        binding.tvCalculationResult.text = "${priceInfoResp.oldEquipmentMoney} / (${priceInfoResp.newEquipmentDayAvgPrice} + ${priceInfoResp.equipmentStoragePrice})"
    }
}
