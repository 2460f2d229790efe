/*
 * Shows the qualification page; its back action finishes the activity, and tapping the business
 * licence thumbnail opens an image viewer for a bundled image resource.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityQualificationInformationBinding

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.britenia.baseview.BaseCompatActivity

class QualificationInformationActivity :
    BaseCompatActivity<ActivityQualificationInformationBinding>() {
    companion object {
        /** 开启资质信息页面**/
        fun startQualificationInformationActivity(context: Context) {
            context.startActivity(Intent(context, QualificationInformationActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityQualificationInformationBinding {
        return ActivityQualificationInformationBinding.inflate(LayoutInflater.from(this@QualificationInformationActivity))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.qualificationInformationTitle.setBackClickListener { finish() }
        mBinding.ivBusinessLicense.setOnClickListener {

            // The viewer is capped at 90% of each screen dimension, so a 1080 by 2400 pixel screen
            // gives at most 972 by 2160; it slides up from the bottom, closes on back or an
            // outside tap, and uses the thumbnail as its source view while SmartGlideImageLoader
            // loads R.mipmap.qualification.
            XPopup.Builder(this
                ).maxWidth((ScreenUtils.getScreenWidth() * 0.9f).toInt())
                .maxHeight((ScreenUtils.getScreenHeight() * 0.9f).toInt())
                .popupAnimation(PopupAnimation.TranslateFromBottom)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asImageViewer(
                    mBinding.ivBusinessLicense,
                    R.mipmap.qualification,
                    SmartGlideImageLoader()
                ).show()
        }
    }
}
