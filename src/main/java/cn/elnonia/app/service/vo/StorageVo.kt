/*
 * Plain data classes sent to and parsed from the server for cloud backups, cloud-space files,
 * storage purchases and streaming connection info; almost every field is nullable or has a
 * default. BackUpDataGroupNode and BackUpDataNode form a two-level expandable tree: a group node
 * carries its cloud machines as children, and each machine node is a leaf. CloudFileEntity keeps
 * mutable selection and upload flags so a list can change them in place on the same object.
 * StorageResponse is the only type here with behaviour: it writes its expansion price into a
 * TextView.
 */
package cn.elnonia.app.service.vo

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import android.widget.TextView
import cn.elnonia.app.R
import com.blankj.utilcode.util.StringUtils
import java.util.Date

/**
 * 云端备份与恢复记录，按页返回。
 */
data class BackupRecoverHistoryResponse(
    val data: MutableList<BackupRecoverHistory> = mutableListOf(),
) : BaseResponse() {
    /**
     * fileType 5 为整机备份；taskType 区分备份/恢复，status 为任务状态。
     */
    data class BackupRecoverHistory(
        val taskId: Long = 0,
        val fileId: String = "",
        val equipmentId: Int = 0,
        val padCode: String? = null,
        var padName: String? = null,
        val supplierType: String? = null,
        val model: String? = null,
        val fileSize: Long = 0,
        val fileType: Int? = null,
        val taskType: Int? = null,
        val status: Int? = null,
        val modifyTime: String? = null,
    )
}

/**
 * The page number is the only required field, so a caller can ask for a page without setting
 * taskType or timeFilter.
 */
data class QueryBackupHistory(
    val page: Int,
    val taskType: Int? = null,
    val timeFilter: String? = null,
)

/**
 * A list of equipment ids next to a single backUpFileId lets one request name several cloud
 * machines for the same backup file.
 */
data class RecoveryRequest(
    var equipmentIdList: List<Int>? = null,
    var backUpFileId: String? = null,
)

data class UpdateBackupFileRequest(
    var fileId: String? = null,
    var backupName: String? = null,
)

/**
 * 备份数据列表的分组节点（可展开），其下每台云机一个 [BackUpDataNode]。
 */
class BackUpDataGroupNode(
    val group: CVMGroup,
    override val childNode: MutableList<BaseNode>?,
) : BaseExpandNode()

/**
 * A leaf of the backup tree: childNode is always null, so this node has nothing to expand into.
 */
class BackUpDataNode(val userPad: CloudVM) : BaseExpandNode() {
    override val childNode: MutableList<BaseNode>? = null
}

/**
 * 云空间里已上传的文件。
 */
class CloudFileEntity : MultiItemEntity {
    var fileId: Long = 0
    var fileName: String? = null
    var fileType: Int = 0
    var fileMd5: String? = null
    var fileSize: Long = 0
    var downloadUrl: String? = null
    var iconUrl: String? = null

    /** 仅本地使用：多选状态与上传中状态 */
    var isSelected: Boolean = false
    var isUploading: Boolean = false

    /**
     * Every CloudFileEntity reports item type 2 whatever its fileType is, so the row's view type
     * never depends on the kind of file.
     */
    override val itemType: Int
        get() = 2
}

data class FileListResponse(
    val data: List<CloudFileEntity>? = null,
) : BaseResponse()

data class UpdateCloudFileRequest(
    var fileId: Long? = null,
    var filePath: String? = null,
    var status: Int? = null,
)

/**
 * 上传完成后登记的文件。
 */
data class UpdateCloudFileResponse(
    val data: DataBean? = null,
) : BaseResponse() {
    data class DataBean(
        val fileId: Long? = null,
        val fileName: String? = null,
        val fileType: Int? = null,
        val downloadUrl: String? = null,
    )
}

data class CommonOSSReq(
    val fileMd5: String? = null,
    val fileName: String? = null,
    val downloadUrl: String? = null,
    val fileType: Int? = null,
    val saveType: Int? = null,
)

/**
 * 阿里云 OSS 上传信息。
 */
data class GetOssInfoResponse(
    val data: DataBean? = null,
) : BaseResponse() {
    data class DataBean(
        val bucket: String = "",
        val endpoint: String = "",
        val stsServer: String = "",
    )
}

data class AddUserStorageRequest(
    var storageId: Int? = null,
)

/**
 * 可购买的云空间商品；parValue 为云豆价格，useTime 为有效时长（分钟）。
 */
data class StorageGoodsResponse(
    val data: MutableList<DataBean>? = null,
) : BaseResponse() {
    data class DataBean(
        val storageId: Int? = null,
        val storageName: String? = null,
        val parValue: Int? = null,
        val oldParValue: Int? = null,
        val useTime: Long? = null,
        val subscriptTips: String? = null,
    )
}

/**
 * 用户已购的云空间。
 */
data class StorageResponse(
    val storageCapacity_2: String? = null,
    val storageCapacityGB: Long = 0,
    val expirationTime: Date? = null,
    val storageExpirationTime: String? = null,
    val storageExpirationDays: Long = 0,
    val expansionStorageGoodsId: Int? = null,
    val expansionStorageGoodsPrice: Int? = null,
    val expansionOldParValue: Int? = null,
    val renewStorageGoodsId: Int? = null,
    val renewStorageGoodsPrice: Int? = null,
    val renewOldParValue: Int? = null,
    val expansionSubscriptTips: String? = null,
    val renewSubscriptTips: String? = null,
) {
    /** 扩容单价：云豆/G/天。 */
    fun showExpandUnitPrice(textView: TextView) {
        // A null expansion price is shown as 0 rather than the text "null"; a price of 3 goes into
        // the format string as "3".
        textView.text = StringUtils.getString(R.string.format_yun_dou_g_pre_day, (expansionStorageGoodsPrice ?: 0).toString())
    }
}

/**
 * goodsNum is the count of units of the goods named by goodsId; the renewal request below uses the
 * same two fields.
 */
data class SpaceExpandRequest(
    val goodsNum: Int? = null,
    val goodsId: Int? = null,
)

data class SpaceRenewalRequest(
    val goodsNum: Int? = null,
    val goodsId: Int? = null,
)

/**
 * 上报本机可用于定位的应用。
 */
data class LocationApkInfo(
    val appName: String? = null,
    val packageName: String? = null,
)

/**
 * 腾讯云串流的信令与 TURN 服务信息。
 */
data class SignalInfo(
    val url: String? = null,
    val token: String? = null,
)

data class CoturnInfo(
    val url: String? = null,
    val username: String? = null,
    val password: String? = null,
)
