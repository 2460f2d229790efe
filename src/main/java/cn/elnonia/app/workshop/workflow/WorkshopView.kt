/*
 * Fixed set of page views; declaration order sets each ordinal, HOME first.
 */
package cn.elnonia.app.workshop.workflow

/** 工作台页的三个视图：首页、任务模板列表、实时任务（执行轨迹）。 */
enum class WorkshopView {
    HOME,
    TASKS,
    TRAJECTORY,
}
