/*
 * Wraps three MMKV stores (the default store, a "config" store and a "permissionConfig" store),
 * each opened lazily on first access, and offers typed helpers over them. Most preferences are
 * properties of the nested Default object, each declared through MMKVDelegate with the default
 * store, a key and a default value. Several helpers keep a small JSON collection in one string
 * entry and read, change and write back the whole value on each call: a Boolean map in config, and
 * a clipboard history and an account list in Default. Expiring strings go through AppTimeUtils,
 * which adds date info on save and is checked on read.
 */
package cn.elnonia.app.helper

import android.util.Log
import cn.elnonia.app.service.vo.UserInfoResponse
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.galtator.user.UserManager

object VMOSMMKV {
    private const val TAG = "VMOSMMKV"

    private const val CONFIG_KEY = "config"

    private const val PERMISSION_CONFIG = "permissionConfig"

    /**
     * Being lazy, MMKV.defaultMMKV() runs only on the first access, so MMKV has to be initialized
     * before any accessor here is first used; the two stores below follow the same rule.
     */
    private val mDefault: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    private val mConfig: MMKV by lazy {
        MMKV.mmkvWithID(CONFIG_KEY)
    }

    private val permissionConfig: MMKV by lazy {
        MMKV.mmkvWithID(PERMISSION_CONFIG)
    }

    /**
     * 获取默认实例
     * @return MMKV
     */
    fun default(): MMKV {
        return mDefault
    }

    fun default_(): MMKV = default()

    /**
     * 获取权限配置实例
     * @return MMKV
     */
    fun permission(): MMKV {
        return permissionConfig
    }

    /**
     * Reads the JSON map stored under "wifi_code" in the config store, sets one key and writes the
     * whole map back. A missing, empty or unparsable value starts from an empty map, so a corrupt
     * entry is replaced by a map holding only this key. Example: with {"a":true} stored,
     * putToMap("b", false) writes {"a":true,"b":false}.
     */
    fun putToMap(key: String, value: Boolean) {
        val str = config().decodeString("wifi_code")
        val map = if (str.isNullOrEmpty()) {
            mutableMapOf()
        } else {
            try {
                // If parsing yields null, the !! throws, and the catch below turns that into an
                // empty map as well.
                GsonUtils.fromJson<MutableMap<String, Boolean>>(str, object : TypeToken<MutableMap<String, Boolean>>() {}.type)!!
            } catch (e: Exception) {
                mutableMapOf<String, Boolean>()
            }
        }
        map[key] = value
        val json = GsonUtils.toJson(map)
        config().encode("wifi_code", json)
    }

    /**
     * Returns false for a missing entry, a key that is not in the map and unparsable JSON alike,
     * so a stored false cannot be told apart from a key that was never set.
     */
    fun getFromMap(key: String): Boolean {
        val str = config().decodeString("wifi_code") ?: return false
        val map = try {
            GsonUtils.fromJson<Map<String, Boolean>>(str, object : TypeToken<Map<String, Boolean>>() {}.type)!!
        } catch (e: Exception) {
            return false
        }
        return map[key] ?: false
    }

    fun config(): MMKV {
        return mConfig
    }

    /**
     * saveTime goes to AppTimeUtils with the value. Read it back with getString, which returns
     * the value without its date info, or null once AppTimeUtils.isDue says it has expired.
     */
    fun saveString(key: String, value: String, saveTime: Int) {
        // The stored text is whatever AppTimeUtils.newStringWithDateInfo builds from saveTime and
        // value, not the raw value.
        config().encode(key, AppTimeUtils.newStringWithDateInfo(saveTime, value))
    }

    fun getString(key: String): String? {
        val result = config().decodeString(key)
        // A null or empty stored value returns null before isDue is reached, which is why the !!
        // on the next line holds.
        if (StringUtils.isEmpty(result)) return null
        val isDue = AppTimeUtils.isDue(result!!)
        if (isDue) return null
        // Drops everything up to and including the first space, so "P rest of text" yields "rest
        // of text"; if there is no space, substringAfter returns the whole stored string.
        return result.substringAfter(' ')
    }

    /**
     * Returns the flag as it was before this call (false if never stored), and only when never is
     * non-null does it store the new value after reading. The key includes the current user id,
     * pad code and image id, e.g. user 7, "P1", "i2" gives "IMAGE_UPDATE_NEVER_REMIND_7_P1_i2";
     * with no current user, the id part is the text "null".
     */
    fun imageUpdateNeverRemind(padCode: String?, imageId: String?, never: Boolean? = null): Boolean {
        val key = "IMAGE_UPDATE_NEVER_REMIND_${UserManager.getCurrentUserInfo()?.userId}_${padCode}_${imageId}"
        val decodeBool = VMOSMMKV.default().decodeBool(key)
        if (never != null) {
            VMOSMMKV.default().encode(key, never)
        }
        return decodeBool
    }

    /**
     * Each delegated property is kept under its key string in the default store. Some keys differ
     * from the property names (isWifiOpen uses "isWifiOpen8550", isLocalInputEnable uses
     * "padCode", lastCreateChargeType uses "lastCreateTabIndex", isNavBarHide uses
     * "NAVIGATION_VISIBLE"), so a property can be renamed freely, but changing a key string loses
     * the value already stored under the old key.
     */
    object Default {
        var isAgreePrivacyPolicy by MMKVDelegate(default(), "agreePrivacyPolicy", false)
        var lastLoginTimeMs by MMKVDelegate(default(), "lastLoginTimeMs", 0L)
        var isFirstOpen by MMKVDelegate(default(), "isFirstOpen", false)
        var isFloatActivityShow by MMKVDelegate(default(), "isFloatActivityShow", true)
        var isGrantGroupGuideShown by MMKVDelegate(default(), "isGrantGroupGuideShown", false)
        var isTransferGroupGuideShown by MMKVDelegate(default(), "isTransferGroupGuideShown", false)
        var isOnboardingGuideShown by MMKVDelegate(default(), "isOnboardingGuideShown", false)
        var isInPadOpsGuideShown by MMKVDelegate(default(), "isInPadOpsGuideShown", false)
        var aiFirstUsed by MMKVDelegate(default(), "aiFirstUsed", false)
        var aiCommandGuideShown by MMKVDelegate(default(), "aiCommandGuideShown", false)
        /**
         * 标记是否已成功加入过云手机
         */
        var isFirstPadOnboarded by MMKVDelegate(default(), "isFirstPadOnboarded", false)
        /**
         * Defaults to 5 * 60 = 300 seconds until refreshIdleTime stores a loaded value.
         */
        var vmNoOpWaitTimeSecond: Int by MMKVDelegate(default(), "vmNoOpWaitTimeSecond", 5 * 60)
        /**
         * A plain in-memory field, not persisted, so it is false again on every process start.
         */
        var useOldDrawer: Boolean = false

        var isClipboardToRealPhone by MMKVDelegate(default(), "isClipboardToRealPhone", true)

        var isWifiOpen by MMKVDelegate(default(), "isWifiOpen8550", false)

        var isClipboardToCVM by MMKVDelegate(default(), "isClipboardToCVM", true)
        var byteDanceStreamProfileId by MMKVDelegate(default(), "StreamProfileId", 12801)
        var baiduVideoQuality: Int by MMKVDelegate(default(), "baiduVideoQuality", 2)
        var floatBallAlphaLevel by MMKVDelegate(default(), "floatBallAlphaLevel", 0)
        var floatBallX by MMKVDelegate(default(), "floatBallX", 1)
        var floatBallY by MMKVDelegate(default(), "floatBallY", 1)
        var floatBallHide by MMKVDelegate(default(), "floatBallHide", false)
        /**
         * 悬浮球显示总开关，默认 true。
         */
        var floatBallEnabled by MMKVDelegate(default(), "floatBallEnabled", true)
        var aiFloatBallEnabled by MMKVDelegate(default(), "aiFloatBallEnabled", true)
        var aiFloatBallExternalEnabled by MMKVDelegate(default(), "aiFloatBallExternalEnabled", false)
        var aiFloatBallExternalGuideShown by MMKVDelegate(default(), "aiFloatBallExternalGuideShown", false)
        var aiFloatBallExternalGuideAcknowledged by MMKVDelegate(default(), "aiFloatBallExternalGuideAcknowledged", false)
        /**
         * 是否已经拉起过一次 SYSTEM_ALERT_WINDOW 权限设置页。
         */
        var aiFloatBallOverlayPermissionPrompted by MMKVDelegate(default(), "aiFloatBallOverlayPermissionPrompted", false)
        var aiFloatBallX by MMKVDelegate(default(), "aiFloatBallX", 24)
        var aiFloatBallY by MMKVDelegate(default(), "aiFloatBallY", 360)
        var aiFloatBallPositionInitialized by MMKVDelegate(default(), "aiFloatBallPositionInitialized", false)
        var aiDefaultEquipmentId by MMKVDelegate(default(), "aiDefaultEquipmentId", 0)
        var aiDefaultEquipmentName by MMKVDelegate(default(), "aiDefaultEquipmentName", "")
        var aiDefaultEquipmentUserId by MMKVDelegate(default(), "aiDefaultEquipmentUserId", "")
        var aiCurrentEquipmentId by MMKVDelegate(default(), "aiCurrentEquipmentId", 0)
        var aiCurrentEquipmentUserId by MMKVDelegate(default(), "aiCurrentEquipmentUserId", "")
        var workshopRunInstances by MMKVDelegate(default(), "workshopRunInstances", "")
        var workshopTaskReadMarks by MMKVDelegate(default(), "workshopTaskReadMarks", "")
        var workshopLoopTasks by MMKVDelegate(default(), "workshopLoopTasks", "")
        var aiRecentInstanceInteract by MMKVDelegate(default(), "aiRecentInstanceInteract", "")

        var isNavBarHide by MMKVDelegate(default(), "NAVIGATION_VISIBLE", false)

        var isBackupWhenShutdownNoticeChecked by MMKVDelegate(default(), "isBackupWhenShutdownNoticeChecked", false)

        var messageAffiche by MMKVDelegate(default(), "vcMessageAffiche", true)             //公告信息
        var messageRepayment by MMKVDelegate(default(), "vcMessageRepayment", true)         //还款信息
        var messageTransfer by MMKVDelegate(default(), "vcMessageTransfer", true)           //划转信息
        var messageCreate by MMKVDelegate(default(), "vcMessageCreate", true)               //账号充值信息

        var isUpdatedJPushRid by MMKVDelegate(default(), "isUpdatedJPushRid", false)
        /**
         * The default "[]" lets addClipboard parse it as an empty list the first time.
         */
        var globalClipboard by MMKVDelegate(default(), "globalClipboard", "[]")
        var accountList by MMKVDelegate(default(), "accountList", "")

        var podFullScreen by MMKVDelegate(default(), "podFullScreen", false)
        var podAudioEnable by MMKVDelegate(default(), "podAudioEnable", false)
        var isLocalInputEnable by MMKVDelegate(default(), "padCode", true)
        var lastCreateChargeType by MMKVDelegate(default(), "lastCreateTabIndex", 1)
        var selectExceedLimitNoRemind by MMKVDelegate(default(), "selectExceedLimitNoRemind", false)
        var asrModelReadyVersion by MMKVDelegate(default(), "asrModelReadyVersion", "")
    }

    /**
     * Keeps a most-recent-first history with no duplicates, capped at 10 entries. Example: [a,b,c]
     * plus b gives [b,a,c]; with 10 entries stored, a new text goes first and the last entry is
     * dropped by take(10).
     */
    fun addClipboard(newText: String) {
        if (newText.isEmpty()) {
            return
        }
        val savedClips = GsonUtils.fromJson<MutableList<String>>(Default.globalClipboard, object : TypeToken<List<String>>() {}.type)

        savedClips.remove(newText)

        //首部增加数据
        savedClips.add(0, newText)

        //保留10条记录
        val clipboardMaxNumber = savedClips.take(10)
        Default.globalClipboard = GsonUtils.toJson(clipboardMaxNumber)
    }

    /**
     * Returns false for a null account or for any parse or serialize exception, which is logged.
     * Otherwise an existing entry with the same userId is dropped and the new account goes first,
     * e.g. [A(1),B(2)] plus B'(2) gives [B',A]. Locking on Default keeps addAccount and
     * removeAccount from interleaving their read-modify-write within the process.
     */
    fun addAccount(newAccount: UserInfoResponse.DataBean?): Boolean {
        Log.e(TAG, "addAccount: $newAccount")
        if (newAccount == null) return false
        return try {
            synchronized(VMOSMMKV.Default) {
                val accounts = if (!VMOSMMKV.Default.accountList.isNullOrEmpty()) {
                    GsonUtils.fromJson<MutableList<UserInfoResponse.DataBean>>(
                        VMOSMMKV.Default.accountList,
                        object : TypeToken<MutableList<UserInfoResponse.DataBean>>() {}.type
                    ) ?: mutableListOf()
                } else {
                    mutableListOf()
                }
                accounts.removeIf { it.userId == newAccount.userId }
                accounts.add(0, newAccount)
                VMOSMMKV.Default.accountList = GsonUtils.toJson(accounts)
            }
            return true
        } catch (e: Exception) {
            Log.e("AccountManager", "Failed to add account", e)
            false
        }
    }

    /**
     * Matches only by userId and returns whether any entry was removed. The list is written back
     * even when nothing matched. A null account or an exception, which is logged, gives false.
     */
    fun removeAccount(account: UserInfoResponse.DataBean?): Boolean {
        if (account == null) return false
        return try {
            synchronized(VMOSMMKV.Default) {
                val accounts = if (VMOSMMKV.Default.accountList.isNotEmpty()) {
                    GsonUtils.fromJson<MutableList<UserInfoResponse.DataBean>>(
                        VMOSMMKV.Default.accountList,
                        object : TypeToken<MutableList<UserInfoResponse.DataBean>>() {}.type
                    ) ?: mutableListOf()
                } else {
                    mutableListOf()
                }
                val removed = accounts.removeIf { it.userId == account.userId }
                VMOSMMKV.Default.accountList = GsonUtils.toJson(accounts)
                removed
            }
        } catch (e: Exception) {
            Log.e("AccountManager", "Failed to remove account", e)
            false
        }
    }

    /**
     * Being suspend, it must be called from a coroutine. It replaces the stored idle wait with
     * whatever StreamIdlePolicy.loadSeconds returns.
     */
    suspend fun refreshIdleTime() {
        Default.vmNoOpWaitTimeSecond = StreamIdlePolicy.loadSeconds()
    }
}
