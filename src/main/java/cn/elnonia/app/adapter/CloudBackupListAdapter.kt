/*
 * Binds backup history records to rows of item_cloud_data, and LoadMoreModule lets the list page
 * in more records. Each row shows the pad name with its formatted file size, a type badge, the
 * model and the modification time.
 */
package cn.elnonia.app.adapter

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BackupRecoverHistoryResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.FileSizeUtils
import com.galtator.utils.toStringOrEmpty
import com.britenia.ability.utils.ResUtil

class CloudBackupListAdapter : BaseQuickAdapter<BackupRecoverHistoryResponse.BackupRecoverHistory, BaseViewHolder>(
    R.layout.item_cloud_data
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BackupRecoverHistoryResponse.BackupRecoverHistory) {
        holder.setText(
            R.id.cloud_data_name,
            ResUtil.getString(
                R.string.cloud_date_name,
                item.padName,
                FileSizeUtils.format(item.fileSize)
            )
        )
        // Only fileType 5 counts as a backup with the green shape; any other value shows the
        // unknown label on the other shape. Both branches set text and background so a recycled
        // row keeps no stale badge.
        if (item.fileType == 5) {
            holder.setText(R.id.cloud_data_type, ResUtil.getString(R.string.cloud_data_type, ResUtil.getString(R.string.backup)))
            holder.setBackgroundResource(R.id.cloud_data_type, R.drawable.shape_round_green_primary)
        } else {
            holder.setText(R.id.cloud_data_type, ResUtil.getString(R.string.cloud_data_type, ResUtil.getString(R.string.commons_unknown)))
            holder.setBackgroundResource(R.id.cloud_data_type, R.drawable.shape_round_f9b521)
        }
        holder.setText(R.id.cloud_data_model, ResUtil.getString(R.string.model, item.model.toStringOrEmpty()))
        // A null or empty time clears the field rather than formatting a blank into the template,
        // which also wipes the previous item's time on a recycled row.
        if(item.modifyTime.isNullOrEmpty()){
            holder.setText(R.id.cloud_data_time,null)
        }else{
            holder.setText(R.id.cloud_data_time, ResUtil.getString(R.string.backup_package_update_time, item.modifyTime))
        }
    }
}
