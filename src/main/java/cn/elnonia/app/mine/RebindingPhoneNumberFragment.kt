/*
 * Fragment that only inflates its layout binding; inflate is called without the container, so
 * nothing is attached here.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.databinding.FragmentRebindingPhoneNumberBinding

import com.britenia.baseview.BaseCompatFragment

class RebindingPhoneNumberFragment : BaseCompatFragment<FragmentRebindingPhoneNumberBinding>() {
    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentRebindingPhoneNumberBinding {
        return FragmentRebindingPhoneNumberBinding.inflate(inflater)
    }
}
