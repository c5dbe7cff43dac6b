/*
 * Reloads state.devices from the DAO, listing every row for a blank query and otherwise searching
 * the trimmed query.
 */
package snr.keikopos.feature.master

internal suspend fun DeviceViewModel.searchDevices(q: String) {
    try {
        val list = if (q.isBlank()) db.deviceCustomerDao().selectAll()
        else db.deviceCustomerDao().search(q.trim())
        state = state.copy(devices = list)
    } catch (e: Exception) {
        println("[DeviceVM] search err: ${e.message}")
    }
}
