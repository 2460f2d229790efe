/*
 * Places an onboarding bubble card at the overlay's top or bottom.
 */
package cn.elnonia.app.onboarding

enum class ObGravity { TOP, BOTTOM }
