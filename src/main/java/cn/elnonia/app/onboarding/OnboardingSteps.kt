package cn.elnonia.app.onboarding

import android.graphics.PointF
import android.graphics.RectF
import android.view.View

/**
 * 集中维护各场景的引导步骤。
 * 步骤里的目标均为 ()->View / ()->PointF / ()->RectF，延迟求值以拿到最新坐标（适配动态列表）。
 * 挖洞形状：circle for 图标按钮，rect for 卡片/列表。
 */
object OnboardingSteps {

    /** 基础功能 + 分组管理（云手机列表页）。4 步：菜单→分组→云机卡片→AI 浮球。
     * - openMenu / closeMenu: 展开/收起右上角菜单
     * - openDrawer / closeDrawer: 展开/收起分组抽屉，drawerRegion 为抽屉所在区域 */
    fun basicPadMgmt(
        menuEntry: () -> View?,
        firstVmCard: () -> View?,
        aiBall: () -> PointF?,
        openMenu: () -> Unit,
        closeMenu: () -> Unit,
        openDrawer: () -> Unit,
        closeDrawer: () -> Unit,
        drawerRegion: () -> RectF?
    ): List<OnboardingStep> = listOf(
        OnboardingStep(
            title = "常用功能都在这",
            desc = "点右上角菜单：创建云机、续费、上传文件、批量管理、显示模式、排序——常用操作一处搞定。",
            shape = ObShape.CIRCLE,
            gravity = ObGravity.BOTTOM,
            viewAnchor = menuEntry,
            circleRadiusDp = 26f,
            onReveal = openMenu
        ),
        OnboardingStep(
            title = "分组管理",
            desc = "在这里可以新建分组、点击分组卡片切换查看，长按还能拖拽排序，云机多了也井井有条。",
            gravity = ObGravity.BOTTOM,
            rectRegion = drawerRegion,
            onReveal = {
                // 先收起菜单再打开分组抽屉
                closeMenu.invoke()
                openDrawer.invoke()
            }
        ),
        OnboardingStep(
            title = "进入云机",
            desc = "点击云机卡片即可进入画面，像操作真手机一样操控它。",
            shape = ObShape.RECT,
            viewAnchor = firstVmCard,
            onReveal = closeDrawer
        ),
        OnboardingStep(
            title = "AI 智能助手",
            desc = "右边这个悬浮球就是 AI 入口，可以让 AI 帮你自动操作云机、跑工坊脚本。",
            shape = ObShape.CIRCLE,
            gravity = ObGravity.TOP,
            pointAnchor = aiBall,
            circleRadiusDp = 50f
        ),
    )

    /** 云机内操作（浮球、导航栏）。 */
    fun inPadOps(floatBall: () -> PointF?, navBar: () -> View?): List<OnboardingStep> = listOf(
        OnboardingStep(
            title = "操作浮球",
            desc = "点击浮球可呼出操作菜单：返回桌面、剪贴板、画质设置等都在这里。",
            shape = ObShape.CIRCLE, gravity = ObGravity.TOP,
            pointAnchor = floatBall
        ),
        OnboardingStep(
            title = "导航栏",
            desc = "底部三键：返回、主页、任务，和真手机一样使用。",
            shape = ObShape.RECT, gravity = ObGravity.TOP,
            viewAnchor = navBar
        ),
    )

    /** 首个云机到账后的引导。 */
    fun firstPad(vmCard: () -> View?, createEntry: () -> View?): List<OnboardingStep> = listOf(
        OnboardingStep(
            title = "你的云机已就绪",
            desc = "恭喜！你的第一台云机已经到账，点击卡片立即进入体验。",
            shape = ObShape.RECT,
            viewAnchor = vmCard
        ),
        OnboardingStep(
            title = "随时管理",
            desc = "在这里可以创建更多云机、续费和管理你的所有设备。",
            shape = ObShape.RECT,
            viewAnchor = createEntry
        ),
    )
}
