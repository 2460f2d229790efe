/*
 * A source-retained annotation whose companion holds directory strings; each has leading and
 * trailing slashes, so it can sit between a root and a file name.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class UploadFilePath {
    companion object {
        const val PATH_DCIM = "/DCIM/"
        const val PATH_PICTURES = "/Pictures/"
        const val PATH_MUSIC = "/Music/"
        const val PATH_MOVIES = "/Movies/"
        const val PATH_DOWNLOAD = "/Download/"
        const val PATH_DOCUMENTS = "/Documents/"
    }
}
