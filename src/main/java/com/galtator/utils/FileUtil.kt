package com.galtator.utils

import java.io.File

object FileUtil {
    /** Every file under dir, in all its subfolders (folders themselves not included). */
    @JvmStatic
    fun getSubFiles(dir: File): List<File> = dir.walkTopDown().filter { it.isFile }.toList()
}
