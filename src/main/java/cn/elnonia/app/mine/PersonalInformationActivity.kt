/*
 * Shows the signed-in user's profile and lets them change it. setUp wires each row to its action
 * and first draws the cached user from UserManager. Every onResume then fetches fresh info on the
 * IO dispatcher and redraws it on success, so changes made in the nickname or password screens
 * appear on return. An avatar change goes from a picker dialog through camera or gallery capture
 * with compression, an OSS upload and an updateUserInfo call. The phone-binding row only opens
 * after a 30-day interval.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityPersonalInformationBinding
import cn.elnonia.app.mine.dialog.SelectImageUploadMethodDialog
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.UpdateUserInfoReq
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.upload.UploadServer
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lxj.androidktx.core.click
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.bean.DialogBean
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * 个人信息（昵称、用户名、登录密码、登录设备、绑定手机）
 * 头像支持拍照/相册 → 上传 OSS → 调 updateUserInfo 保存
 */
class PersonalInformationActivity : BaseCompatActivity<ActivityPersonalInformationBinding>() {

    companion object {
        /**
         * Starts the screen with a plain intent and no extras, so every value shown comes from
         * UserManager or the server.
         */
        fun startPersonalInformationActivity(context: Context) {
            context.startActivity(Intent(context, PersonalInformationActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityPersonalInformationBinding.inflate(LayoutInflater.from(this))

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.personalInformationTitle.setBackClickListener { finish() }

        mBinding.rowAvatar.click { showAvatarDialog() }
        mBinding.rowNickname.click {
            FragmentContainerActivity.startContainer(this, SetNikeNameFragment::class.java)
        }
        mBinding.rowUsername.click { copyUsername() }
        mBinding.ivCopyUsername.click { copyUsername() }
        mBinding.rowPassword.click {
            FragmentContainerActivity.startContainer(this, ResetPasswordFragment::class.java)
        }
        mBinding.rowLoginDevice.click { LoginHistoryActivity.startSelf(this) }
        mBinding.rowBindPhone.click { goChangePhone() }

        // Draws the cached user at once, so the rows are filled before refreshUserInfo's network
        // call returns; a null user shows the placeholders.
        render(UserManager.getCurrentUserInfo())
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        lifecycleScope.launch {
            // Any exception, non-ok response or missing data ends the coroutine quietly and leaves
            // what render last drew; the user id comes from the cached user and may be null.
            val resp = runCatching {
                withContext(Dispatchers.IO) {
                    ServiceManager.retrofit.getUserInfo(
                        null, null, UserManager.getCurrentUserInfo()?.userId
                    )
                }
            }.getOrNull() ?: return@launch
            if (!resp.isOk) return@launch
            val data = resp.data ?: return@launch
            render(data)
        }
    }

    /**
     * Accepts a null user; each field then falls back to the placeholder avatar, the default
     * nickname or a dash.
     */
    private fun render(u: UserInfoResponse.DataBean?) {
        GlideUtils.load(
            mBinding.ivAvatar,
            u?.userImg,
            R.drawable.ic_mine_profile_placeholder,
            R.drawable.ic_mine_profile_placeholder
        )

        val nickNameDisplay = u?.nickName?.takeIf { it.isNotBlank() } ?: "灵虾云手机用户"
        mBinding.tvNickname.text = nickNameDisplay

        val usernameDisplay = u?.userName?.takeIf { it.isNotBlank() } ?: "—"
        mBinding.tvUsername.text = usernameDisplay

        // Keeps only the first ten characters of registerTime; a value shorter than ten characters
        // shows a dash.
        mBinding.tvRegisterTime.text = u?.registerTime?.takeIf { it.length >= 10 }?.substring(0, 10) ?: "—"

        // 密码行：needSetLoginPassword 为 true → "设置登录密码，可以账号密码登录"（红色+小红点）；否则 → "修改登录密码"（深棕色无红点）
        val needSet = u?.needSetLoginPassword == true
        mBinding.tvPasswordLabel.text =
            if (needSet) "设置登录密码，可以账号密码登录" else "修改登录密码"
        mBinding.tvPasswordLabel.setTextColor(Color.parseColor(if (needSet) "#F0413B" else "#332321"))
        mBinding.vPwdDot.visibility = if (needSet) View.VISIBLE else View.GONE

        // A missing or blank mobilePhone counts as unbound.
        mBinding.tvBindPhone.text = if (!u?.mobilePhone.isNullOrBlank()) "已绑定" else "未绑定"
    }

    private fun copyUsername() {
        val txt = mBinding.tvUsername.text?.toString()
        // The dash checked here is the placeholder that render writes when userName is blank,
        // because copying reads the label and not the user object.
        if (txt.isNullOrBlank() || txt == "—") {
            ToastUtils.showShort("暂无用户名")
            return
        }
        ClipboardUtils.copyText(txt)
        ToastUtils.showShort("已复制用户名")
    }

    private fun goChangePhone() {
        val lastChange = UserManager.getUserInfo()?.userMobileChangeLogTime ?: 0L
        val now = UserManager.getUserInfo()?.ts ?: 0L
        // days is the span between the server timestamp ts and the last phone change, in whole
        // days, and only a value above 30 opens the change screen. Example: days = 12 shows a
        // toast asking to retry in 18 days; days = 30 is still blocked and the toast says 0 days.
        val days = TimeUtils.getTimeSpan(now, lastChange, TimeConstants.DAY)
        if (days > 30) {
            ChangePhoneActivity.startSelf(this)
        } else {
            ToastUtils.showShort("每30天内仅可更换一次，请${30 - days}天后再试")
        }
    }

    /************************** 头像：压缩 → 上传 OSS → updateUserInfo(userImg) **************************/

    private fun showAvatarDialog() {
        val bean = DialogBean()
        bean.title = getString(R.string.change_user_avatar)
        val dialog = SelectImageUploadMethodDialog.newInstance(bean)
        // A true value opens the camera and false opens the gallery.
        dialog.setBtnClickListener { isCamera ->
            if (isCamera as Boolean) takePhoto() else selectImage()
        }
        dialog.show(this)
    }

    private fun selectImage() {
        // Opens the system gallery, so the result arrives through forSystemResult. Each picked
        // file goes through Luban first, which leaves files under 100 KB uncompressed.
        PictureSelector.create(this).openSystemGallery(SelectMimeType.ofImage())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}
                        override fun onSuccess(s: String?, file: File?) {
                            call?.onCallback(s, file?.absolutePath)
                        }
                        override fun onError(s: String?, e: Throwable?) {
                            // On a compression error the callback gets a null path, so
                            // handlePickedImage falls back to an uncompressed path.
                            call?.onCallback(s, null)
                        }
                    })
                    .launch()
            })
            .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    handlePickedImage(result)
                }
                override fun onCancel() {}
            })
    }

    private fun takePhoto() {
        // Uses the same compression engine as selectImage, but takes the image from the camera and
        // returns it through forResult.
        PictureSelector.create(this).openCamera(SelectMimeType.ofImage())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}
                        override fun onSuccess(s: String?, file: File?) {
                            call?.onCallback(s, file?.absolutePath)
                        }
                        override fun onError(s: String?, e: Throwable?) {
                            call?.onCallback(s, null)
                        }
                    })
                    .launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    handlePickedImage(result)
                }
                override fun onCancel() {}
            })
    }

    private fun handlePickedImage(result: ArrayList<LocalMedia>?) {
        // Only the first item is used; a null or empty result returns without a message.
        val local = result?.firstOrNull() ?: return
        // Tries the compressed file first, then availablePath, then realPath, skipping blank
        // values; the toast shows only when all three are missing or blank.
        val localPath = local.compressPath?.takeIf { it.isNotBlank() }
            ?: local.availablePath?.takeIf { it.isNotBlank() }
            ?: local.realPath
        if (localPath.isNullOrBlank()) {
            ToastUtils.showShort("图片获取失败")
            return
        }
        uploadAvatarAndSave(localPath)
    }

    /**
     * 调用逻辑：
     * 1) 拉 OSS STS 信息（getOssInfo）→ 初始化 OSS 客户端
     * 2) 上传图片，拿到返回的 URL
     * 3) 调 updateUserInfo(userImg=URL) 保存
     */
    private fun uploadAvatarAndSave(localPath: String) {
        ToastUtils.showShort("头像上传中…")
        lifecycleScope.launch {
            // An exception inside this block, a non-ok response or OSS data without a bucket,
            // endpoint or stsServer gives null, which leads to the upload failure toast.
            val ossUrl = withContext(Dispatchers.IO) {
                runCatching {
                    val ossResp = ServiceManager.retrofit.getOssInfo()
                    val ossData = ossResp.data
                    if (ossResp.isOk().not() || ossData == null ||
                        ossData.bucket.isEmpty() || ossData.endpoint.isEmpty() || ossData.stsServer.isEmpty()
                    ) {
                        return@runCatching null
                    }
                    // The client is built only once. Later uploads reuse the first endpoint and
                    // STS server even though getOssInfo is called again each time, while the
                    // bucket comes from the latest response.
                    if (UploadServer.oss == null) {
                        UploadServer.initServer(ossData.endpoint, ossData.stsServer)
                    }
                    UploadServer.uploadImage(ossData.bucket, File(localPath))
                }.getOrNull()
            }

            if (ossUrl.isNullOrBlank()) {
                ToastUtils.showShort("头像上传失败")
                return@launch
            }

            // runCatching wraps withContext here, so an error thrown by updateUserInfo becomes
            // null and shows the save failure toast.
            val updateResp = runCatching {
                withContext(Dispatchers.IO) {
                    ServiceManager.retrofit.updateUserInfo(UpdateUserInfoReq(userImg = ossUrl))
                }
            }.getOrNull()

            if (updateResp == null || !updateResp.isOk()) {
                ToastUtils.showShort("头像保存失败")
                return@launch
            }
            ToastUtils.showShort("头像已更新")
            // Asks the user action, when there is one, to update user info and ignores its
            // callback. The new URL is then drawn at once instead of waiting for the next
            // onResume.
            UserManager.getUserAction()?.updateUserInfo { }
            GlideUtils.load(
                mBinding.ivAvatar, ossUrl,
                R.drawable.ic_mine_profile_placeholder,
                R.drawable.ic_mine_profile_placeholder
            )
        }
    }
}
