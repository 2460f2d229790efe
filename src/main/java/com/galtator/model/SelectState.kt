package com.galtator.model

/**
 * Check state of a group: all, none or some of its devices selected.
 */
enum class SelectState(val isSelected: Boolean) {
    UNSELECT(false),
    SELECTED(true),
    HALF_SELECT(false);

    /** A tap selects all unless all are already selected. */
    fun getNextState(): SelectState = if (this == SELECTED) UNSELECT else SELECTED
}
