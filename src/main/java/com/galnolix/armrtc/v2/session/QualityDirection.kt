/*
 * DOWN moves to a higher controller step, and UP moves back toward step 0.
 */
package com.galnolix.armrtc.v2.session

enum class QualityDirection {
    DOWN,
    UP
}
