/*
 * Serializable renew mode: a single equipment by its id, or bulk.
 */
package cn.elnonia.app.home

import java.io.Serializable

sealed class RenewMode : Serializable {
    data class SingleMode(val equipmentId: String) : RenewMode()
    object Bulk : RenewMode()
}
