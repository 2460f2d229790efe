/*
 * An enum with two constants, AUTO and MANUAL, that gives the touch policy choice.
 */
package com.galnolix.armrtc.v2.def

enum class TouchPolicy {
    AUTO,
    MANUAL
}
