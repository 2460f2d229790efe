package cn.elnonia.app.create

/**
 * tab数据
 */
data class CvmTabData(
    //tab显示的数据
    val groupName: String,
    //tab id
    val groupId: Int,
    //提示信息(可为空)
    val hintText: String? = null,
    //指定默认选中项
    val defaultSelected: Boolean = false
    )
