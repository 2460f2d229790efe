package cn.elnonia.app.create.cvm.fragment

import com.blankj.utilcode.util.NetworkUtils

/** 当前是否联网（协议页需要联网打开） */
internal val isNetworkAvailable: Boolean
    get() = NetworkUtils.isConnected()
