package cn.elnonia.app.home.changezone

import android.os.Parcelable
import cn.elnonia.app.service.vo.CurrZoneResp
import kotlinx.parcelize.Parcelize

/** 更换机房页的入参：要更换机房的云机 */
@Parcelize
data class ZoneExtras(val equipmentId: Int?) : Parcelable

/** 选择机房页的入参：云机当前所在机房 */
@Parcelize
data class ChooseExtras(val currZoneResp: CurrZoneResp) : Parcelable
