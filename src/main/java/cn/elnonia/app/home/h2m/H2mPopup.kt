/*
 * Lets the user enter how many beans to deduct, shows the resulting amount as they type and, on
 * confirm, writes the count and the amount into the shared H2mViewModel. Every amount comes from
 * the view model's deductAmountOf with the user's bean discount.
 */
package cn.elnonia.app.home.h2m

import android.annotation.SuppressLint
import androidx.core.widget.doAfterTextChanged
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupH2mBinding
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.user.UserManager
import com.lxj.androidktx.core.click
import com.britenia.baseview.InsetAwareBottomPopupView
import java.math.BigDecimal

/**
 * 选择云豆抵扣：输入抵扣的云豆数，确认后写入 [H2mViewModel]；数量不可超过余额（超出套餐价格由页面再校验）。
 */
@SuppressLint("ViewConstructor")
class H2mPopup(private val activity: H2mActivity, private val viewModel: H2mViewModel) :
    InsetAwareBottomPopupView(activity) {

    private lateinit var binding: PopupH2mBinding

    override fun getImplLayoutId(): Int = R.layout.popup_h2m

    override fun onCreate() {
        super.onCreate()
        binding = PopupH2mBinding.bind(popupImplView)
        val userInfo = UserManager.getUserInfo()
        // With no user info the balance is 0, so any positive entry is rejected as over the
        // balance.
        val balance = userInfo?.accountBalance ?: 0L
        binding.tvBalance.text = "共${balance}, 折扣${userInfo?.beanDiscount ?: 100}%"
        // Reopening the popup prefills the count saved by the last confirm.
        viewModel.beanDeductCount.value?.let { binding.etBeans.setText(it.toString()) }
        binding.etBeans.doAfterTextChanged {
            // Empty or non-numeric text counts as 0 beans.
            val beans = it?.toString()?.toLongOrNull() ?: 0L
            binding.tvDeductAmount.text = StringUtils.getString(
                R.string.format_rmb, viewModel.deductAmountOf(beans, userInfo?.beanDiscount)
            )
        }
        binding.tvCancel.click { dismiss() }
        binding.tvConfirm.click {
            val beans = binding.etBeans.text?.toString()?.toLongOrNull() ?: 0L
            if (beans > balance) {
                ToastUtils.showShort("云豆余额不足")
                return@click
            }
            val amount = viewModel.deductAmountOf(beans, userInfo?.beanDiscount)
            // A count of 0, or an amount not above zero, is stored as null, which clears any
            // earlier deduction.
            viewModel.beanDeductCount.value = beans.takeIf { it > 0 }
            viewModel.beanDeductAmount.value = amount.takeIf { it > BigDecimal.ZERO }
            dismiss()
        }
    }
}
