// Stand-in for Spotlight (com.takusemba.spotlight): told when a spotlight starts and ends.
package com.takusemba.spotlight

interface OnSpotlightListener {
    fun onStarted()

    fun onEnded()
}
