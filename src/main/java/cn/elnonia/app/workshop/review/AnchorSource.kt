/*
 * String values for an ROI's source: drawn by hand or chosen by machine.
 */
package cn.elnonia.app.workshop.review

object AnchorSource {
    const val MANUAL = "manual"
    const val MACHINE = "machine"
}
