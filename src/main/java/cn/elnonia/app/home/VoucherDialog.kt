/*
 * Center popup that lists the given vouchers in rvVoucher through VoucherAdapter and offers three
 * actions. ivUserItNow and closeDialog both just dismiss the popup. ivViewDetail fetches a
 * configured page URL and opens it in WebViewActivity. All the wiring happens in onCreate, on the
 * view inflated from getImplLayoutId.
 */
package cn.elnonia.app.home

import android.content.Context
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.databinding.LayoutVoucherDialogBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.VoucherResponse
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView
import com.galtator.utils.GlideUtils
import kotlinx.coroutines.launch

class VoucherDialog(context: Context, val data: List<VoucherResponse>, val block: () -> Unit) :
    CenterPopupView(context) {

    private var voucherAdapter: VoucherAdapter? = null
    private lateinit var binding: LayoutVoucherDialogBinding
    
    override fun getImplLayoutId(): Int {
        return R.layout.layout_voucher_dialog
    }

    override fun onCreate() {
        super.onCreate()


        
        // 使用ViewBinding初始化
        binding = LayoutVoucherDialogBinding.bind(popupImplView)
        binding.ivUserItNow.click {
            dismiss()
        }
        binding.closeDialog.click {
            dismiss()
        }
        voucherAdapter = VoucherAdapter()
        binding.rvVoucher.adapter = voucherAdapter
        binding.ivViewDetail.click {
            lifecycleScope.launch {
                // Runs in the popup's lifecycleScope. The config key is the simple class name of
                // SystemConfigEnum.coupon_list_page_url, and the URL is read from
                // data.configValue. A toast is shown instead when the call is not ok or the value
                // is blank.
                val json = httpCall2(false) {
                    getSystemConfig(SystemConfigEnum.coupon_list_page_url::class.simpleName)
                }
                val jumpUrl = json.data?.configValue
                if (json.isOk() && !jumpUrl.isNullOrBlank()) {
                    WebViewActivity.startWebViewActivity(context,url = jumpUrl)
                }else{
                    ToastUtils.showShort(R.string.not_ready)
                }
            }

        }
        // Hands the adapter a new mutable copy of data rather than the caller's list.
        voucherAdapter?.setNewInstance(data.toMutableList())
        // Loads the title image into ivTop, passing ic_voucher_top for both resource arguments.
        GlideUtils.load(
            binding.ivTop,
            "https://img.example/wechat/assets/images/user/coupon-dialog/title.png",
            R.mipmap.ic_voucher_top,
            R.mipmap.ic_voucher_top
        )

    }


}
