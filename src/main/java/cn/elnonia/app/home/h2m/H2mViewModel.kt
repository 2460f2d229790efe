/*
 * Holds the order state as LiveData shared by the screen and H2mPopup, plus the bean-to-amount
 * calculation. For example, deductAmountOf turns 250 beans at discount 80 into 250 × 80 / 100 =
 * 200 before toCloudVMOSBigDecimal. The divisor is 100, so the exact divide always terminates and
 * does not throw.
 */
package cn.elnonia.app.home.h2m

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.elnonia.app.create.adapter.GoodTimeWrap
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import java.math.BigDecimal

/**
 * 按时转包月的下单状态：所选套餐、云豆抵扣与应付总额（元）。
 */
class H2mViewModel : ViewModel() {
    val currPackage = MutableLiveData<GoodTimeWrap?>()

    /** 抵扣的云豆数量 */
    val beanDeductCount = MutableLiveData<Long?>()

    /** 云豆抵扣的金额（元） */
    val beanDeductAmount = MutableLiveData<BigDecimal?>()

    /**
     * Nothing in this class computes the total; it holds whatever value is set on it.
     */
    val totalAmount = MutableLiveData<BigDecimal?>()

    /**
     * 云豆可抵扣的金额（元）：一个云豆按一分计，再乘用户的云豆折扣（百分比，缺省 100）。
     */
    fun deductAmountOf(beans: Long, beanDiscount: Int?): BigDecimal =
        BigDecimal.valueOf(beans)
            .multiply(BigDecimal.valueOf((beanDiscount ?: 100).toLong()))
            .divide(BigDecimal(100))
            .toCloudVMOSBigDecimal()
}
