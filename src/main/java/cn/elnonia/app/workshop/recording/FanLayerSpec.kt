package cn.elnonia.app.workshop.recording

/** 扇形层菜单项：图标、完整/简短标签、背景色、前景色与点击回调。 */
data class Spec(
    val iconRes: Int,
    val label: String,
    val shortLabel: String,
    val bg: Int,
    val fg: Int,
    val onClick: () -> Unit,
)
