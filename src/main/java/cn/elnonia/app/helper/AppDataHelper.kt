/*
 * Builds pickable app and APK lists from two sources: installed user apps, read through the
 * package manager, and APK files found on external storage. getAppInfoListInfo returns a new list
 * on each call. getApkInfoList fills the shared apkList, first from a MediaStore query and then
 * from a listing of two folders, and hands back that same list object. getLocationAppPackageName
 * also clears and refills its own shared list, so a list returned earlier changes when the method
 * is called again.
 */
package cn.elnonia.app.helper

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import cn.elnonia.app.service.vo.ApkFileSelectorInfo
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.service.vo.LocationApkInfo

import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.britenia.ability.base.ExceptionHandlerRepository

import java.io.File

object AppDataHelper {

    private const val TAG: String = "AppDataHelper"

    /**
     * Cache kept between getApkInfoList calls; the method clears it and returns it directly, and
     * no lock guards it.
     */
    private val apkList: MutableList<GlideSupportSelectableItemInfo> = ArrayList()

    /**
     * 获取应用信息
     */
    @Synchronized
    fun getAppInfoListInfo(): MutableList<GlideSupportSelectableItemInfo> {
        Log.i(TAG, "getAppInfoListInfo: start scanning installed apps")
        // A new list is built on each call, so callers never share the result, unlike
        // getApkInfoList.
        val localApkInfoList = ArrayList<GlideSupportSelectableItemInfo>()
        val application = MainApplication.getApplication()
        val selfAppInfo = application.applicationInfo
        val packageManager = application.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)
        try {
            // An exception inside the loop ends the whole scan, and the apps gathered up to that
            // point are still returned.
            for (packageInfo in packageInfoList) {
                if (packageInfo.applicationInfo.publicSourceDir == null) {
                    continue
                }
                // Skips any package with the system flag set, so only user-installed apps are
                // listed.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM> 0) {
                    continue
                }

                val sourceDir = packageInfo.applicationInfo.publicSourceDir
                // Substring test: any package whose public source path contains this app's package
                // name is skipped, not only this app itself.
                if (sourceDir.contains(selfAppInfo.packageName)) {
                    continue
                }
                if (!File(packageInfo.applicationInfo.publicSourceDir).exists()) {
                    continue
                }
                val icon: Drawable = packageInfo.applicationInfo.loadIcon(packageManager)
                val apkFileSelectorInfo = ApkFileSelectorInfo(sourceDir, icon)
                // The display name is the app label plus ".apk", so a label "Maps" gives
                // "Maps.apk".
                apkFileSelectorInfo.setFileName(packageInfo.applicationInfo.loadLabel(packageManager).toString() + ".apk")
                apkFileSelectorInfo.setPageName(packageInfo.applicationInfo.packageName)
                localApkInfoList.add(apkFileSelectorInfo)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAppInfoListInfo: error scanning apps: ${e.message}", e)
            ExceptionHandlerRepository.reportAndPrintException(e)
        }
        Log.i(TAG, "getAppInfoListInfo: found ${localApkInfoList.size} installed apps")
        return localApkInfoList
    }

    /**
     * 获取 Apk 列表
     *
     * @param forceRefresh 默认不使用缓存
     */
    fun getApkInfoList(forceRefresh: Boolean = true): List<GlideSupportSelectableItemInfo> {
        Log.i(TAG, "getApkInfoList: start, forceRefresh=$forceRefresh, cachedSize=${apkList.size}")
        // Scans when the cache is empty or a refresh is asked for; with forceRefresh = false and a
        // filled cache, the cached list is returned as it is.
        if (apkList.isEmpty() || forceRefresh) {
            apkList.clear()
            // Paths that MediaStore reports are kept here so the folder scan below does not add
            // the same file twice.
            val paths = LinkedHashSet<String>()
            Log.d(TAG, "getApkInfoList: scanning via MediaStore")
            val uri = Uri.parse("content://media/external/file")
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            val selection = "${MediaStore.MediaColumns.DATA} like ?"
            // The LIKE pattern matches any indexed file path that ends in ".apk".
            val args = arrayOf("%.apk")

            MainApplication.getApplication().contentResolver.query(uri, projection, selection, args, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    // Rows with no DATA column are skipped; their path is not recorded in paths
                    // either.
                    if (pathIndex < 0) continue
                    val path = cursor.getString(pathIndex)
                    paths.add(path)
                    val app = MainApplication.getApplication()
                    val packageManager = app.packageManager
                    
                    // getPackageArchiveInfo gives null for files that cannot be parsed, and those
                    // files are dropped without any error.
                    packageManager.getPackageArchiveInfo(path, 0)?.let { info ->
                        val application = info.applicationInfo
                        // Pointing both source dirs at the archive lets loadIcon read the icon
                        // from the APK file itself.
                        application.sourceDir = path
                        application.publicSourceDir = path
                        val icon = application.loadIcon(packageManager)
                        val apk = ApkFileSelectorInfo(path, icon)
                        apk.setApplicationInfo(application)
                        // Archives whose package name is this app's own are left out of the
                        // result.
                        if (!TextUtils.equals(apk.applicationInfo!!.packageName, "cn.elnonia.app")) {
                            apkList.add(apk)
                        }
                    }
                }
            }
            Log.d(TAG, "getApkInfoList: MediaStore scan found ${apkList.size} apks")
            
            Log.d(TAG, "getApkInfoList: scanning SD card and Download directory")
            // The folder scan has its own try, so a failure here keeps the MediaStore results
            // already in apkList.
            try {
                // 同时扫描SD卡根目录和Download目录
                val scanDirs = listOf(
                    Environment.getExternalStorageDirectory(), // SD卡根目录
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) // Download目录
                )
                
                // listFiles is not recursive, so only APKs placed directly in the storage root or
                // directly in Download are found; a null listing is skipped.
                scanDirs.forEach { dir ->
                    dir.listFiles()?.forEach { file ->
                        if (file.isFile && file.name.endsWith(".apk", ignoreCase = true)) {
                            // Only MediaStore paths are checked here; folder-scan paths are not
                            // added to the set.
                            if (!paths.contains(file.absolutePath)) {
                                // A bad archive is logged and skipped, and the remaining files are
                                // still scanned.
                                try {
                                    val packageManager = MainApplication.getApplication().packageManager
                                    packageManager.getPackageArchiveInfo(file.absolutePath, 0)?.let { info ->
                                        val application = info.applicationInfo
                                        application.sourceDir = file.absolutePath
                                        application.publicSourceDir = file.absolutePath
                                        if (!TextUtils.equals(application.packageName, "cn.elnonia.app")) {
                                            val apk = ApkFileSelectorInfo(file.absolutePath, application.loadIcon(packageManager))
                                            apk.setApplicationInfo(application)
                                            apkList.add(apk)
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, "getApkInfoList: error parsing apk ${file.name}: ${e.message}")
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "getApkInfoList: error scanning SD card: ${e.message}", e)
                ExceptionHandlerRepository.reportAndPrintException(e)
            }
        }
        Log.i(TAG, "getApkInfoList: scan complete, total found ${apkList.size} apks")
        // The cached list itself is returned, so the next refresh clears and refills the object
        // the caller holds.
        return apkList
    }

    /**
     * Result holder for getLocationAppPackageName; it is cleared and reused on each call.
     */
    private val locationApkInfoList: MutableList<LocationApkInfo> = ArrayList()

    fun getLocationAppPackageName(): List<LocationApkInfo> {
        Log.i(TAG, "getLocationAppPackageName: start scanning local app packages")
        locationApkInfoList.clear()
        val application = MainApplication.getApplication()
        val selfAppInfo = application.applicationInfo
        val packageManager = application.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)

        try {
            for (packageInfo in packageInfoList) {
                if (packageInfo.applicationInfo.publicSourceDir == null) {
                    continue
                }
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM> 0) {
                    continue
                }

                val sourceDir = packageInfo.applicationInfo.publicSourceDir
                if (sourceDir.contains(selfAppInfo.packageName)) {
                    continue
                }
                // Each entry pairs the app label with its package name; no file check is made
                // here, unlike getAppInfoListInfo.
                locationApkInfoList.add(LocationApkInfo(packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.packageName))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getLocationAppPackageName: error scanning packages: ${e.message}", e)
            ExceptionHandlerRepository.reportAndPrintException(e)
        }
        Log.i(TAG, "getLocationAppPackageName: found ${locationApkInfoList.size} local packages")
        return locationApkInfoList
    }

}
