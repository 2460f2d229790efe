/*
 * Wraps a file path as a selectable item whose image is a folder or file icon, and lists a
 * directory's children as new items. The directory and hidden flags ask the file system on each
 * read rather than caching.
 */
package cn.elnonia.app.service.vo

import cn.elnonia.app.R
import java.io.File

class FileItemInfo constructor(filePath: String) :
    GlideSupportSelectableItemInfo(filePath) {

    val file: File = File(filePath)


    val isDirectory: Boolean
        get() = file.isDirectory

    val isHidden: Boolean
        get() = file.isHidden

    override fun getGlideLoadableSource(): Any? {
        return if (file.isDirectory) R.mipmap.img_cvm_file_upload_dir else R.mipmap.img_cvm_file_upload_file
    }

    fun subFileList(): List<FileItemInfo> {
        if (this.file.isDirectory) {
            // listFiles can return null, for example on an I/O error, and that case yields an
            // empty list instead of failing.
            return this.file.listFiles()
                ?.asList()
                ?.map {
                    FileItemInfo(it.absolutePath)
                } ?: listOf()
        }
        return listOf()
    }
}
