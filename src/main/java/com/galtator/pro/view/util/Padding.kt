package com.galtator.pro.view.util

/**
 * Padding in px for the four sides of a view.
 */
data class Padding(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
