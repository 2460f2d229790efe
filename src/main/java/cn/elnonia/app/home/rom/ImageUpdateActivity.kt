/*
 * Shows the system image update screen for the cloud device passed in through the activity's
 * extra. Setup fetches that device's image version list once. The header then shows either the
 * latest image with an update button or the current image, and the list shows every image with the
 * current one first. The response is cached in imageVersionListResp so the drop-down can later
 * filter the list by romSdkName. Any update goes through a confirmation dialog, then a
 * storage-dependent upgrade call; on success it posts a global event and closes the screen.
 */
package cn.elnonia.app.home.rom

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityImageUpdateBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.UpdateRomRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

class ImageUpdateActivity:BaseCompatActivity<ActivityImageUpdateBinding>() {



    override fun inflateViewBinding(inflater: LayoutInflater) =ActivityImageUpdateBinding.inflate(layoutInflater)

    override fun setUp(savedInstanceState: Bundle?) {

        mBinding.toolbar.run {
            titleBar.setBackgroundColor(getColor(R.color.float_ball_sheet_bg))
            titleText.setTextColor(getColor(R.color.float_ball_header_title))
            titleText.text = "系统更新"
            iconBackIcon.click {
                finish()
            }
        }

        // Before the request succeeds the cache is null, so the drop-down gets an empty list. A
        // selection rebuilds the list from the raw response, so the current image is no longer
        // moved to the front as it is in the first fill.
        mBinding.tvHomeGroupTitle.click {
            XPopup.Builder(this).atView(mBinding.tvHomeGroupTitle)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .asCustom(
                    VersionDropView(
                        this,
                        imageVersionListResp?.imageManageList ?: listOf(),
                        onItemClick = {
                            versionAdapter.setNewInstance(
                                imageVersionListResp?.imageManageList?.filter {  img->
                                    img.romSdkName == it.romSdkName
                                }?.toMutableList()
                            )
                            mBinding.tvHomeGroupTitle.text = it.romSdkName

                        }
                    )
                ).show()
        }

        // The request runs in lifecycleScope, so it is cancelled with the activity. If the
        // response is not ok, nothing on screen is changed and the list keeps no adapter.
        lifecycleScope.launch {
            val resp = httpCall2 {
                imageVersionList(
                    inExtra?.cloudVm?.padCode,
                    null,
                )
            }

            if (resp.isOk()) {
                imageVersionListResp = resp.data
                if (resp.data?.hasNewVersion == true) {
                    mBinding.tvCurrTitle.text = "最新版本"
                    mBinding.tvCurrTitle.setTextColor(getColor(R.color.change_config_btn_gradient_end))
                    // A status of true gives the plain notice; false or a null nowImg gives the
                    // red notice instead.
                    if (resp.data?.nowImg?.status == true) {
                        mBinding.tvNewVersion.text = "当前版本较低，有新版本更新"
                    } else {
                        mBinding.tvNewVersion.text = "当前版本过低，将在下一次重启、开关机、重置时进行升级"
                        mBinding.tvNewVersion.setTextColor(getColor(R.color.red_primary))
                    }
                    mBinding.tvNewVersion.visible()

                    mBinding.tvCurrVersion.text = resp.data?.latestImg?.versionName?:"-"

                    mBinding.tvCurrDesc.click {
                        showDescDialog(resp.data?.latestImg)
                    }

                    mBinding.tvUpdateNow.visible()
                    mBinding.tvUpdateNow.click {
                        doUpdate(resp.data?.latestImg)
                    }
                } else {
                    mBinding.tvCurrTitle.text = "当前已是最新版本"
                    mBinding.tvCurrVersion.text = resp.data?.nowImg?.versionName?:"-"
                    mBinding.tvCurrDesc.click {
                        showDescDialog(resp.data?.nowImg)
                    }
                }

                mBinding.rvVersion.adapter = versionAdapter
                val emptyViewBinding =
                    CommonEmptyViewBinding.inflate(LayoutInflater.from(this@ImageUpdateActivity))
                versionAdapter.setEmptyView(emptyViewBinding.root)
                versionAdapter.currImage = resp.data?.nowImg

                // The adapter calls this for each bound item, so both buttons act on that row's
                // image.
                versionAdapter.itemListener = {vh,img->
                    vh.binding.tvCurrDesc.click {
                        showDescDialog(img)
                    }
                    vh.binding.tvUpdate.click {
                        doUpdate(img)
                    }
                }


                // The current image is moved to the front, for example [A, B, C] with nowImg B
                // becomes [B, A, C]. Every entry with a matching imageId is removed first, and
                // nowImg is prepended even if it was not in the list. A null imageManageList stays
                // null.
                versionAdapter.setList(resp.data?.imageManageList?.toMutableList().apply {
                    resp.data?.nowImg?.let {
                        this?.removeIf { image-> image.imageId == it.imageId }
                        this?.add(0,it)
                    }
                })

                // Only emptiness is checked, so this is true when at least one image has a
                // non-blank romSdkName; distinctBy does not change the result.
                val hasGroup = resp.data?.imageManageList?.filter {
                    !it.romSdkName.isNullOrBlank()
                }?.distinctBy {
                    it.romSdkName
                }?.isNotEmpty() == true

                mBinding.tvHomeGroupTitle.visibleOrGone(hasGroup)

            }

        }

    }

    private fun showDescDialog(nowImage: ImageVersionListResp.ImageInfo?) {
        // A null image or a null description both fall back to the placeholder text.
        val desc = nowImage?.imageIllustrate ?: "暂无"
        DialogPacks.showConfirm(
            this,
            "更新内容",
            desc,
            null,
            StringUtils.getString(R.string.i_know)
        )
    }

    private fun doUpdate(item: ImageVersionListResp.ImageInfo?) {
        DialogPacks.showConfirm(
            this,
            content = "是否确认升级?"
        ) {
            // The lambda's receiver is the dialog. The confirm click is rebound so the dialog
            // closes before the upgrade request starts.
            val it = this
            it.binding.dialogConfirm.click {
                dismiss()
                lifecycleScope.launch {
                    val resp = httpCall2 { val api = this
                        val req = UpdateRomRequest(
                            padCode = inExtra?.cloudVm?.padCode,
                            imageId = item?.imageId
                        )
                        // Only an isLocalStorage value of true uses the local endpoint; false or a
                        // missing device uses the regular one.
                        if (inExtra?.cloudVm?.isLocalStorage == true) {
                            api.upgradeLocalPodImg(req)
                        } else {
                            api.upgradePodImg(req)
                        }
                    }
                    // On failure the screen stays open and shows no message here.
                    if (resp.isOk()) {
                        ToastUtils.showLong(R.string.wait_image_updating)
                        GlobalEventBus.getInstance().getPublisher().post(EventMessage("createCvmSuccess"))
                        finish()
                    }

                }
            }
        }
    }

    /**
     * Resolved on first use by the version request; if it is null, a null padCode is sent.
     */
    private val inExtra by lazy { getExtra<UpdateInExtra>(this) }

    private val versionAdapter by lazy {
      VersionAdapter()
    }

    /**
     * Assigned only after a successful version request and read by the drop-down.
     */
    private var imageVersionListResp: ImageVersionListResp? = null

}
