// Stand-in for EasyFloat (com.lzf.easyfloat): where a dragged float settles.
package com.lzf.easyfloat.enums

enum class SidePattern {
    /** Stays where it is dropped. */
    DEFAULT,

    /** Moves to the nearer of the left and right edges when dropped. */
    RESULT_HORIZONTAL,
}
