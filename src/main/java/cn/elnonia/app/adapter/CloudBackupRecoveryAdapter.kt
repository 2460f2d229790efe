/*
 * Binds backup and recovery task records to rows of item_cloud_data_history, and LoadMoreModule
 * lets the list page in more. taskType chooses the type badge, and status chooses the result badge
 * and how the name is written. The model, pad code and modification time are then filled in. Each
 * branch sets both the text and the background of the views it touches, so a recycled row shows
 * nothing left over from the record it held before.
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

class CloudBackupRecoveryAdapter : BaseQuickAdapter<BackupRecoverHistoryResponse.BackupRecoverHistory, BaseViewHolder>(
    R.layout.item_cloud_data_history
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BackupRecoverHistoryResponse.BackupRecoverHistory) {
        // For example, taskType 3 gives a recovery label on the green shape and 4 gives a backup
        // label. Every other value gives unknown; that case shares 4's shape and differs only in
        // its text.
        when(item.taskType){
            3 -> {
                holder.setText(R.id.cloud_data_type, ResUtil.getString(R.string.cloud_data_type, ResUtil.getString(R.string.recovery)))
                holder.setBackgroundResource(R.id.cloud_data_type, R.drawable.shape_round_green_primary)
            }
            4 -> {
                holder.setText(R.id.cloud_data_type,  ResUtil.getString(R.string.cloud_data_type, ResUtil.getString(R.string.backup)))
                holder.setBackgroundResource(R.id.cloud_data_type, R.drawable.shape_round_f9b521)
            }
            else ->{
                holder.setText(R.id.cloud_data_type, ResUtil.getString(R.string.cloud_data_type, ResUtil.getString(R.string.commons_unknown)))
                holder.setBackgroundResource(R.id.cloud_data_type, R.drawable.shape_round_f9b521)
            }
        }
        holder.setText(
            R.id.cloud_data_model,
            ResUtil.getString(R.string.model, item.model.toStringOrEmpty())
        )
        holder.setText(
            R.id.cloud_data_number,
                ResUtil.getString(R.string.pad_code, item.padCode.toStringOrEmpty())
        )
        // Statuses 2 (success) and 3 (failure) show the name together with the formatted size. Any
        // other status, for example 1, shows padName alone with an unknown result, so no size is
        // formatted for it.
        when(item.status){
            2 -> {
                holder.setText(R.id.cloud_data_status,  ResUtil.getString(R.string.result, ResUtil.getString(R.string.success)))
                holder.setBackgroundResource(R.id.cloud_data_status, R.drawable.shape_round_green_primary)
                holder.setText(
                    R.id.cloud_data_name,
                    ResUtil.getString(R.string.cloud_date_name, item.padName, FileSizeUtils.format(item.fileSize))
                )
            }
            3 -> {
                holder.setText(R.id.cloud_data_status, ResUtil.getString(R.string.result, ResUtil.getString(R.string.failure)))
                holder.setBackgroundResource(R.id.cloud_data_status, R.drawable.shape_round_f9b521)
                holder.setText(
                    R.id.cloud_data_name,
                    ResUtil.getString(R.string.cloud_date_name, item.padName, FileSizeUtils.format(item.fileSize))
                )
            }
            else ->{
                // This branch must still set cloud_data_name, because a recycled row would
                // otherwise keep the name-and-size text of an earlier success or failure.
                holder.setText(R.id.cloud_data_name, item.padName)
                holder.setText(R.id.cloud_data_status, ResUtil.getString(R.string.result, ResUtil.getString(R.string.commons_unknown)))
                holder.setBackgroundResource(R.id.cloud_data_status, R.drawable.shape_round_f9b521)
            }

        }
        // A null or empty modifyTime clears the time view instead of filling the update-time
        // template, so no blank is formatted and no old time stays on a reused row.
        if(item.modifyTime.isNullOrEmpty()){
            holder.setText(R.id.cloud_data_time, null)
        }else{
            holder.setText(R.id.cloud_data_time, ResUtil.getString(R.string.backup_package_update_time, item.modifyTime))
        }
    }
}
