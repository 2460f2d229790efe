// Stand-in for Spotlight (com.takusemba.spotlight): told when a target is shown and left.
package com.takusemba.spotlight

interface OnTargetListener {
    fun onStarted()

    fun onEnded()
}
