/*
 * Created through newInstance, which stores the dialog bean in the fragment arguments; setupView
 * reads the title back from there and wires the three buttons. The host sets the click listener
 * and calls show with its activity, which shows the sheet through the activity's fragment manager
 * under a fixed tag.
 */
package cn.elnonia.app.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import cn.elnonia.app.databinding.LayoutSelectImgUploadMethodBinding
import com.britenia.baseview.BaseBottomSheetDialogFragment
import com.britenia.baseview.bean.DialogBean

/**
 * Bottom sheet that asks where a picture comes from. The button listener gets true for the camera
 * and false for the gallery; cancel just closes the sheet.
 */
class SelectImageUploadMethodDialog : BaseBottomSheetDialogFragment() {

    private lateinit var binding: LayoutSelectImgUploadMethodBinding
    /**
     * Typed as Any, though the buttons only ever pass a Boolean. While it is null, a tap only
     * closes the sheet.
     */
    private var btnClickListener: ((Any) -> Unit)? = null

    fun setBtnClickListener(listener: (Any) -> Unit) {
        btnClickListener = listener
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, TAG)
    }

    override fun onGenerateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setupView reaches the views through this field.
        binding = LayoutSelectImgUploadMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        // A missing argument, or one that is not a DialogBean, leaves the title empty rather than
        // failing.
        binding.tvTitle.text = (arguments?.getSerializable(KEY_DIALOG_BEAN) as? DialogBean)?.title
        binding.tvCamera.setOnClickListener {
            // Closes before reporting, the same for both choices.
            dismiss()
            btnClickListener?.invoke(true)
        }
        binding.tvAlbum.setOnClickListener {
            dismiss()
            btnClickListener?.invoke(false)
        }
        binding.tvCancel.setOnClickListener { dismiss() }
    }

    companion object {
        private const val TAG = "SelectImageUploadMethodDialog"
        private const val KEY_DIALOG_BEAN = "dialog_bean"

        fun newInstance(bean: DialogBean): SelectImageUploadMethodDialog {
            return SelectImageUploadMethodDialog().apply {
                // Arguments are used so the bean comes back if the system recreates the fragment.
                arguments = Bundle().apply { putSerializable(KEY_DIALOG_BEAN, bean) }
            }
        }
    }
}
