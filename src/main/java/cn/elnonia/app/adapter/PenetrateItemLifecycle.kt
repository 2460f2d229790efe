package cn.elnonia.app.adapter

/**
 * Implemented by list items that need to be told when they become active ([activate])
 * and when they stop being active ([deactivate]).
 */
interface PenetrateItemLifecycle {
    fun activate()
    fun deactivate()
}
