package cn.elnonia.app.upload.util.bean

import cn.elnonia.app.service.vo.BaseResponseV2

/**
 * Answer of cloudFile/init; data.fileId names the cloud file the upload fills.
 */
class CreateSliceResponse : BaseResponseV2<CreateSliceResponse.Data>() {
    data class Data(
        var fileId: Long? = null
    )
}
