package com.galnolix.armrtc.v2.innerapi

/**
 * There are two failure paths: onUpdateFail carries a Throwable, and onError carries a code and
 * message.
 */
interface IUploadFileCallBack {
    fun onUpdateStart()
    fun onUpdateSuccess(mapData: Map<String,String>)
    fun onUpdateFail(e: Throwable)
    fun onUpdateProgressChange(progress:Int)
    /**
     * The total byte count comes first, then the bytes uploaded so far; swapping them inverts the
     * progress.
     */
    fun onUpdateByteChange(totalByte:Long, updateByte:Long)
    fun onUpdateEnd()

    fun onError(code:Int, msg:String)

    /** The file at [path] reached [progress] percent; 100 also when the server already has it. */
    fun onProgress(path: String, progress: Int) {}
}
