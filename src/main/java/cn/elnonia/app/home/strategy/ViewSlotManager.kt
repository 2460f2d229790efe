/*
 * Keeps one strategy instance for each ViewSlotType in an EnumMap filled on creation. Callers
 * apply a mode with getStrategy(type)?.refreshSpanCountUI(binding).
 */
package cn.elnonia.app.home.strategy

import cn.elnonia.app.adapter.HomeCVMAdapter.ViewSlotType
import java.util.EnumMap

class ViewSlotManager() {
    private val strategyMap: MutableMap<ViewSlotType, ViewSlotStrategy> =
        EnumMap(ViewSlotType::class.java)

    init {
        strategyMap[ViewSlotType.SINGLE] = SingleViewSlotStrategy()
        strategyMap[ViewSlotType.FOUR] = FourViewSlotStrategy()
        strategyMap[ViewSlotType.NINE] = NineViewSlotStrategy()
        strategyMap[ViewSlotType.SIXTEEN] = SixteenViewSlotStrategy()
        strategyMap[ViewSlotType.PENETRATE] = PenetrateViewSlotStrategy()
    }

    /**
     * Returns null for a type with no entry, which covers every type once destroy has run.
     */
    fun getStrategy(type: ViewSlotType): ViewSlotStrategy? {
        return strategyMap[type]
    }

    fun destroy() {
        strategyMap.clear()
    }
}
