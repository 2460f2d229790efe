/*
 * Decides whether an action may proceed on a CloudVM by reading its pause flag, task fields,
 * status and cvmStatus. Each check returns true only when the action is allowed and, where asked,
 * shows a short toast that explains a refusal. Every public check first calls preparing, so a VM
 * with timingPaused set is refused with the image-preparation message before any other field
 * matters. Three checks then refuse while a restore or backup task runs, and canOperateCloudVm
 * finally defers to testWhetherDeviceIsNormal.
 */
package com.galtator.func

import cn.elnonia.app.R
import cn.elnonia.app.home.ImageDeliveryPresentation
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import com.britenia.ability.utils.ResUtil

object CVMStatusTester {
    /**
     * Returns true, meaning the caller must refuse, when the VM's timing is paused; the toast text
     * is built by ImageDeliveryPresentation.status from the preparation state and message.
     */
    private fun preparing(device: CloudVM, showToast: Boolean): Boolean {
        if (!device.timingPaused) return false
        if (showToast) {
            ToastUtils.showShort(ImageDeliveryPresentation.status(device.imagePreparationState, device.imagePreparationMessage))
        }
        return true
    }

    /**
     * Accepts only status 1 together with cvmStatus 100 or 101, and returns false for any other
     * pair. The toast is picked by status first and by cvmStatus only when status is not 2 to 5.
     * So status 1 with cvmStatus 102 shows the rebooting message, while status 1 with cvmStatus
     * 107 returns false with no message.
     */
    fun testWhetherDeviceIsNormal(cloudVM: CloudVM, showToast: Boolean): Boolean {
        if (preparing(cloudVM, showToast)) return false
        if (cloudVM.status != 1 || (cloudVM.cvmStatus != 100 && cloudVM.cvmStatus != 101)) {
            if (showToast) {
                when (cloudVM.status) {
                    2 -> {
                        ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutdown))
                    }

                    3 -> {
                        ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_booting))
                    }

                    4 -> {
                        ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutting_down))
                    }

                    5 -> {
                        ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_boot_error))
                    }

                    else -> {
                        // Reached when status is 1 or any value other than 2 to 5; cvmStatus 113
                        // gets its own message here, a case getBatchStatus does not have.
                        when (cloudVM.cvmStatus) {
                            113 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_change_config))
                            }

                            102 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_rebooting))
                            }

                            103 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_resetting))
                            }

                            104 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reboot_fail))
                            }

                            105 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reset_fail))
                            }

                            106 -> {
                                ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_error))
                            }

                            else -> {}
                        }
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * Refuses while a restore or backup task is running, then applies the full normal-state test.
     */
    fun canOperateCloudVm(cloudVM: CloudVM, showToast: Boolean): Boolean {
        if (preparing(cloudVM, showToast)) return false
        // 恢复备份中不可重启
        val isRestoring = (cloudVM.taskType == 3 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        // 备份中不可重启
        val isBackingUp = (cloudVM.taskType == 4 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        // Both flags are true whenever taskStatus is 0, whatever taskType holds, so that case
        // lands here and shows the restoring message rather than the backup one.
        if (isRestoring) {
            if (showToast) ToastUtils.showShort(ResUtil.getString(R.string.restoring_can_not_reboot))
            return false
        }
        if (isBackingUp) {
            if (showToast) ToastUtils.showShort(ResUtil.getString(R.string.backingup_can_not_reboot))
            return false
        }
        // testWhetherDeviceIsNormal calls preparing again; with the VM unchanged that call already
        // returned false above, so no second pause toast appears.
        return testWhetherDeviceIsNormal(cloudVM, showToast)
    }

    /**
     * Always toasts because it has no showToast switch. The result is flag1 && flag2, meaning
     * status 1 or 2 with cvmStatus 100 or 101, so unlike testWhetherDeviceIsNormal it also accepts
     * status 2.
     */
    fun getRecoverySelectedStatus(cloudVM: CloudVM): Boolean {
        if (preparing(cloudVM, true)) return false
        val flag1 = cloudVM.status == 1 || cloudVM.status == 2
        val flag2 = cloudVM.cvmStatus == 100 || cloudVM.cvmStatus == 101
        //恢复备份中不可操作
        val isRestoring = (cloudVM.taskType == 3 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        //备份中不可操作
        val isBackingUp = (cloudVM.taskType == 4 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        if (isRestoring) {
            ToastUtils.showShort(ResUtil.getString(R.string.restoring_can_not_operate))
            return false
        }
        if (isBackingUp) {
            ToastUtils.showShort(ResUtil.getString(R.string.backing_up_can_not_operate))
            return false
        }
        // These toasts only explain a refusal and do not change the result. For example, status 3
        // shows the booting message and returns false because flag1 is false, while status 5
        // returns false with no message.
        if (cloudVM.status == 3) {
            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_booting))
        } else if (cloudVM.status == 4) {
            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutting_down))
        } else if (cloudVM.cvmStatus == 102) {
            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_rebooting))
        } else if (cloudVM.cvmStatus == 103) {
            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_resetting))
        }
        return flag1 && flag2
    }

    /**
     * isBoot selects the single status that passes: 2 when isBoot is true, 1 otherwise. cvmStatus
     * is read only to choose a toast and never allows the action; showToast defaults to true.
     */
    fun getBatchStatus(cloudVM: CloudVM, isBoot: Boolean, showToast: Boolean = true): Boolean {
        if (preparing(cloudVM, showToast)) return false
        //恢复备份中不可操作
        val isRestoring = (cloudVM.taskType == 3 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        //备份中不可操作
        val isBackingUp = (cloudVM.taskType == 4 && cloudVM.taskStatus == 1) || cloudVM.taskStatus == 0
        //根据备份状态公共判断
        if (isRestoring || isBackingUp) {
            // Unlike the other refusals this branch does not return, so control drops to the final
            // return false.
            if (showToast) ToastUtils.showShort(ResUtil.getString(R.string.device_can_not_operate))
        } else {
            if (isBoot) {
                // A boot request passes only when status is 2, whatever cvmStatus holds; status 1
                // gets its own refusal message below.
                if (cloudVM.status == 2) {
                    return true
                } else if (showToast) {
                    when (cloudVM.status) {
                        1 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_boot))
                        }

                        3 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_booting))
                        }

                        4 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutting_down))
                        }

                        5 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_boot_error))
                        }

                        else -> {
                            when (cloudVM.cvmStatus) {
                                102 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_rebooting))
                                }

                                103 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_resetting))
                                }

                                104 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reboot_fail))
                                }

                                105 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reset_fail))
                                }

                                106 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_error))
                                }

                                else -> {}
                            }
                        }
                    }
                }
            } else {
                // A non-boot request passes only when status is 1; status 3 has no case below, so
                // it falls through to the cvmStatus lookup.
                if (cloudVM.status == 1) {
                    return true
                } else if (showToast) {
                    when (cloudVM.status) {
                        2 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutdown))
                        }

                        4 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_shutting_down))
                        }

                        5 -> {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_boot_error))
                        }

                        else -> {
                            when (cloudVM.cvmStatus) {
                                102 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_rebooting))
                                }

                                103 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_resetting))
                                }

                                104 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reboot_fail))
                                }

                                105 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_reset_fail))
                                }

                                106 -> {
                                    ToastUtils.showShort(ResUtil.getString(R.string.commons_device_cant_operate_by_error))
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
        // Reached for restore or backup tasks and for every status other than the one the request
        // needs.
        return false
    }
}
