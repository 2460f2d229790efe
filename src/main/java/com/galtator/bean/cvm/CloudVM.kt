/*
 * CloudVM holds one cloud device record, which can be filled from JSON through Gson field names,
 * passed between Android components as a Parcelable, or stored as a Serializable. Its derived
 * properties combine raw fields with the current user from UserManager and the status configs from
 * VmosHelper. These answer display and access questions such as the shown name, the expiry time,
 * whether the device can be entered, and whether it can stream. The parcel constructor and
 * writeToParcel must handle the same fields in the same order with matching read and write calls,
 * so any new field has to be added at the same position in both.
 */
package com.galtator.bean.cvm

import android.os.Parcel
import android.os.Parcelable
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.vo.CvmStatusConfig
import com.google.gson.annotations.SerializedName
import com.galtator.user.UserManager
import java.io.Serializable

class CloudVM() : Parcelable, Serializable {
    var groupId: String? = null
    var groupName: String? = null
    var configCode: String? = null
    var supplierType: String? = null
    var padIp: String? = null
    var padSn: String? = null
    var deviceIp: String? = null
    var equipmentId: Int = 0
    var replacementCount: Int = 0//更换机型额度
    var fileId: Int = 0

    /**
     * Holds the full name under the JSON key "padName". Parceling writes this raw value, so the
     * full name survives a round trip even though the public getter shortens it.
     */
    @SerializedName("padName")
    var _padName: String? = null

    // 名称超过 11 个字符时截断并追加 "..."
    var padName: String?
        get() {
            // For example, the 14-character "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJK..." and an
            // 11-character name comes back unchanged. Because the setter stores the raw value,
            // reading padName right after setting it can return a different string.
            return if (this._padName == null) {
                null
            } else {
                return if (_padName!!.length > 11) {
                    _padName!!.substring(0, 11) + "..."
                } else {
                    _padName
                }
            }
        }
        set(value) {
            this._padName = value
        }

    var padCode: String? = null
    /**
     * canRenderStream only lets a device stream when this is Status.BOOT.
     */
    var status: Int = Status.BOOT // 后台设置的实例状态 1-开机 2-关机
    var screenshotLink: String? = null
    /**
     * Defaults to the moment the object is built; the parcel constructor overwrites it with the
     * sent value.
     */
    var bootTime: Long = System.currentTimeMillis()
    /**
     * statusConfig uses this value to look up the matching CvmStatusConfig, and canRenderStream
     * accepts only NORMAL or REFRESHING.
     */
    var cvmStatus: Int = CVMStatus.NORMAL // 实际运行状态

    //public ip 地址前缀
    var publicIp: String? = "https://api.host.example"

    // private ip 地址前缀
    var privateIp: String? = "https://test.host.example"
    var lastBackupTime: String? = null
    var taskId: Long? = null//平台3级任务id
    var startupTime: Long? = null
    /**
     * authorizedExpirationTimeTamp returns this value to any user who is not the authorized user.
     */
    var signExpirationTimeTamp: Long = 0L
    var taskType: Int? = null//机器维护状态类型
    var taskStatus: Int? = null//平台3级任务状态
    var goodId: Int? = null

    var taskContent: String? = null

    var taskResult: String? = null//任务结果
    var maintainContent: String? = null//显示维护中机器类型名称
    var goodName: String? = null//配置中心名称
    var androidVersionAvatar: String? = null//安卓版本头像
    var androidVersion: String? = null//String安卓版本

    /**
     * 签约到期时间
     */
    var signExpirationTime: String? = null

    @SerializedName("authorizedExpirationTimeTamp")
    private var _authorizedExpirationTimeTamp: Long = 0L//授权到期时间戳，单位ms

    var authorizedExpirationTimeTamp: Long
        get() {
            // This compares the authorized user id with the id of the current user. If the current
            // user info is null, the right side is null, so the result is true only when
            // authorizedUserId is also null. In that case the authorized stamp is returned, even
            // though isGrantedToMe is false.
            return if (this.authorizedUserId == UserManager.getCurrentUserInfo()?.userId) {
                //被授权用户
                _authorizedExpirationTimeTamp
            } else {
                //我用户自己的或者授权给其他人的都用这个。
                this.signExpirationTimeTamp
            }
        }
        set(value) {
            // The setter only stores the authorized stamp, so the getter may still return
            // signExpirationTimeTamp for the current user.
            this._authorizedExpirationTimeTamp = value
        }
    val authorizedExpirationTimeTampRaw: Long
        get() = _authorizedExpirationTimeTamp

    /**
     * -1 is the default when the server sends no value, and the parcel keeps it as it is.
     */
    var configId: Int = -1

    /**
     * 被授权人id
     */
    var authorizedUserId: String? = null

    /**
     * 被授权具体到期时间
     */
    var authorizedExpirationTime: String? = null
    var dcName: String? = null//机房名称
    var monthTransferSwitch: Boolean? = null
    var waitMaintenance: Boolean? = null//等待维护
    var hasScheduledRebootTask: Boolean = false//机器是否有定时重启任务
    var createTime: String? = null////换机器后，新机器的创建时间
    /**
     * Only the value 2 makes isAuthorized true, and every other value counts as not authorized.
     */
    var authorizeType: Int = 0
    var flag8550: Int = 0

    /**
     * This is true for any non-null authorized id that differs from the current user id, including
     * when no current user info is available.
     */
    val isGrantedToOther: Boolean
        get() {
            return this.authorizedUserId != null && this.authorizedUserId != UserManager.getCurrentUserInfo()?.userId
        }

    /**
     * This needs a non-null id, so an unset authorizedUserId is never treated as granted to the
     * current user.
     */
    val isGrantedToMe: Boolean
        get() {
            return this.authorizedUserId != null && this.authorizedUserId == UserManager.getCurrentUserInfo()?.userId
        }
    /**
     * 授权状态
     */
    val isAuthorized: Boolean
        get() {
            return authorizeType == 2
        }
    /**
     * Each supplier flag compares supplierType with one fixed code string from "1" to "7", so at
     * most one flag is true and a null supplierType makes them all false.
     */
    val isBaiduPod: Boolean
        get() {
            return supplierType == "1"
        }

    val isLingYiPod: Boolean
        get() {
            return supplierType == "5"
        }
    val isByteDancePod: Boolean
        get() {
            return supplierType == "2"
        }
    val isTencentPod: Boolean
        get() {
            return supplierType == "6"
        }

    val isGalnoLix: Boolean
        get() {
            return supplierType == "7"
        }
    val isKyyPod: Boolean
        get() {
            return supplierType == "3"
        }
    val isLocalStorage: Boolean
        get() {
            return supplierType == "4"
        }
    /**
     * This is computed from equipmentId on every read and is not parceled.
     */
    val subCode: String? get() = NewCvmModel.convertTo11Digits(equipmentId)
    /**
     * The selection state and list position are parceled along with the server data, so they
     * survive being passed between screens.
     */
    var isSelected: Boolean = false
    var index: Int = 0//下标
    var timingPaused: Boolean = false

    var remainingTimeMillis: Long? = null
    var imagePreparationState: String? = null
    var imagePreparationError: String? = null
    var imagePreparationMessage: String? = null
    var backPackageSize: Long = 0L//备份包大小，单位字节
    var clusterId: String? = null

    /**
     * This is false whenever timing is paused. Otherwise it is true if no config matches, if
     * canGetIn() allows entry, or if the config status is at most UPDATE_VERSION (107), with a
     * null status read as 0. For example, 106 passes, while 113 passes only when canGetIn() is
     * true.
     */
    val isCanUse: Boolean get() {
        if (timingPaused) return false
        val config = statusConfig
        return config == null || config.canGetIn() || (config.cvmStatus ?: 0) <= CVMStatus.UPDATE_VERSION
    }

    /**
     * For example, status 1 with cvmStatus 101 can stream, but status 1 with cvmStatus 102
     * (REBOOTING) cannot.
     */
    fun canRenderStream(): Boolean {
        if (timingPaused) return false
        return status == Status.BOOT && (cvmStatus == CVMStatus.NORMAL || cvmStatus == CVMStatus.REFRESHING)
    }

    /**
     * The config list is queried again on every access, which gives null when the list is null or
     * when no entry has the same cvmStatus.
     */
    val statusConfig: CvmStatusConfig?
        get() {
            return VmosHelper.getCvmStatusConfigs()?.firstOrNull { it.cvmStatus == cvmStatus }
        }

    /**
     * Only supplierType "1" gives "baidu", and every other value, including null and the other
     * codes, gives "byteDance".
     */
    fun getSupplierName() = if (isBaiduPod) "baidu" else "byteDance"

    /**
     * Reads must follow writeToParcel exactly, because a parcel has no field names and one step
     * out of place shifts every value after it.
     */
    constructor(parcel: Parcel) : this() {
        groupId = parcel.readString()
        groupName = parcel.readString()
        configCode = parcel.readString()
        supplierType = parcel.readString()
        padIp = parcel.readString()
        padSn = parcel.readString()
        deviceIp = parcel.readString()
        equipmentId = parcel.readInt()
        replacementCount = parcel.readInt()
        fileId = parcel.readInt()
        _padName = parcel.readString()
        padCode = parcel.readString()
        status = parcel.readInt()
        screenshotLink = parcel.readString()
        bootTime = parcel.readLong()
        cvmStatus = parcel.readInt()
        publicIp = parcel.readString()
        privateIp = parcel.readString()
        lastBackupTime = parcel.readString()
        // readValue returns the boxed value that writeValue wrote, including null, and the as?
        // cast turns a value of any other type into null.
        taskId = parcel.readValue(Long::class.java.classLoader) as? Long
        startupTime = parcel.readValue(Long::class.java.classLoader) as? Long
        signExpirationTimeTamp = parcel.readLong()
        taskType = parcel.readValue(Int::class.java.classLoader) as? Int
        taskStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        goodId = parcel.readValue(Int::class.java.classLoader) as? Int
        taskContent = parcel.readString()
        taskResult = parcel.readString()
        maintainContent = parcel.readString()
        goodName = parcel.readString()
        androidVersionAvatar = parcel.readString()
        androidVersion = parcel.readString()
        signExpirationTime = parcel.readString()
        configId = parcel.readInt()
        authorizedUserId = parcel.readString()
        authorizedExpirationTime = parcel.readString()
        _authorizedExpirationTimeTamp = parcel.readLong()
        dcName = parcel.readString()
        monthTransferSwitch = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        waitMaintenance = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        hasScheduledRebootTask = parcel.readByte() != 0.toByte()
        createTime = parcel.readString()
        authorizeType = parcel.readInt()
        isSelected = parcel.readByte() != 0.toByte()
        index = parcel.readInt()
        timingPaused = parcel.readByte() != 0.toByte()
        remainingTimeMillis = parcel.readValue(Long::class.java.classLoader) as? Long
        imagePreparationState = parcel.readString()
        imagePreparationError = parcel.readString()
        imagePreparationMessage = parcel.readString()
        backPackageSize = parcel.readLong()
        clusterId = parcel.readString()
        flag8550 = parcel.readInt()
    }

    /**
     * This prints the shortened padName and the derived isAuthorized rather than authorizeType,
     * and it leaves out several fields.
     */
    override fun toString(): String {
        return "CloudVM(groupId=$groupId" +
                "groupName=$groupName" +
                "configCode=$configCode" +
                "supplierType=$supplierType, " +
                "padIp=$padIp, " +
                "padSn=$padSn, " +
                "deviceIp=$deviceIp, " +
                "equipmentId=$equipmentId, " +
                "fileId=$fileId, " +
                "padName=$padName, " +
                "padCode=$padCode, " +
                "status=$status, " +
                "screenshotLink=$screenshotLink, " +
                "bootTime=$bootTime, " +
                "cvmStatus=$cvmStatus, " +
                "publicIp=$publicIp, " +
                "privateIp=$privateIp, " +
                "lastBackupTime=$lastBackupTime, " +
                "taskId=$taskId, " +
                "startupTime=$startupTime, " +
                "signExpirationTimeTamp=$signExpirationTimeTamp, " +
                "taskType=$taskType, " +
                "taskStatus=$taskStatus, " +
                "goodId=$goodId, " +
                "taskContent=$taskContent, " +
                "taskResult=$taskResult, " +
                "maintainContent=$maintainContent, " +
                "goodName=$goodName, " +
                "androidVersionAvatar=$androidVersionAvatar, " +
                "signExpirationTime=$signExpirationTime, " +
                "configId=$configId, " +
                "isAuthorize=${this.isAuthorized}, " +
                "isSelected=$isSelected, " +
                "index=$index)"
    }

    /**
     * The flags argument is ignored. The order and the kind of each write define the format that
     * the parcel constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(groupName)
        parcel.writeString(configCode)
        parcel.writeString(supplierType)
        parcel.writeString(padIp)
        parcel.writeString(padSn)
        parcel.writeString(deviceIp)
        parcel.writeInt(equipmentId)
        parcel.writeInt(replacementCount)
        parcel.writeInt(fileId)
        parcel.writeString(_padName)
        parcel.writeString(padCode)
        parcel.writeInt(status)
        parcel.writeString(screenshotLink)
        parcel.writeLong(bootTime)
        parcel.writeInt(cvmStatus)
        parcel.writeString(publicIp)
        parcel.writeString(privateIp)
        parcel.writeString(lastBackupTime)
        // writeValue is used for nullable boxed numbers and booleans so that a null can be told
        // apart from zero or false.
        parcel.writeValue(taskId)
        parcel.writeValue(startupTime)
        parcel.writeLong(signExpirationTimeTamp)
        parcel.writeValue(taskType)
        parcel.writeValue(taskStatus)
        parcel.writeValue(goodId)
        parcel.writeString(taskContent)
        parcel.writeString(taskResult)
        parcel.writeString(maintainContent)
        parcel.writeString(goodName)
        parcel.writeString(androidVersionAvatar)
        parcel.writeString(androidVersion)
        parcel.writeString(signExpirationTime)
        parcel.writeInt(configId)
        parcel.writeString(authorizedUserId)
        parcel.writeString(authorizedExpirationTime)
        parcel.writeLong(_authorizedExpirationTimeTamp)
        parcel.writeString(dcName)
        parcel.writeValue(monthTransferSwitch)
        parcel.writeValue(waitMaintenance)
        parcel.writeByte(if (hasScheduledRebootTask) 1 else 0)
        parcel.writeString(createTime)
        parcel.writeInt(authorizeType)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(index)
        parcel.writeByte(if (timingPaused) 1 else 0)
        parcel.writeValue(remainingTimeMillis)
        parcel.writeString(imagePreparationState)
        parcel.writeString(imagePreparationError)
        parcel.writeString(imagePreparationMessage)
        parcel.writeLong(backPackageSize)
        parcel.writeString(clusterId)
        parcel.writeInt(flag8550)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which is why the companion object has this
     * name. It builds each instance through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CloudVM> {
        override fun createFromParcel(parcel: Parcel): CloudVM {
            return CloudVM(parcel)
        }

        override fun newArray(size: Int): Array<CloudVM?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * These are the codes for the status field, and BOOT is the default.
     */
    interface Status {
        companion object {
            const val BOOT = 1
            const val SHUTDOWN = 2
            const val BOOTING = 3
            const val SHUTTING_DOWN = 4
            const val BOOT_ERROR = 5
        }
    }

    /**
     * These are the codes for cvmStatus. isCanUse compares against UPDATE_VERSION, so the codes
     * from LOADING (99) up to 107 fall inside that limit and CHANGE_CONFIG and CHANGE_MACHINE fall
     * outside it.
     */
    interface CVMStatus {
        companion object {
            const val LOADING = 99
            const val NORMAL = 100
            const val REFRESHING = 101
            const val REBOOTING = 102
            const val RESETTING = 103
            const val REBOOT_FAIL = 104
            const val RESET_FAIL = 105
            const val DEVICE_MAINTAIN = 106  //设备维护中，请稍后再试
            const val UPDATE_VERSION = 107
            const val CHANGE_CONFIG = 113
            const val CHANGE_MACHINE = 117
        }
    }
}
