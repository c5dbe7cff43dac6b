/*
 * Binds a device entry to a callback that runs in the given coroutine scope. The callback loads
 * that device's service tickets by its id, then publishes the tickets and the device into two
 * shared states.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.ServiceTicketEntity

class TicketHistoryAction( private val scope: CoroutineScope, private val d: DeviceCustomerEntity, private val ticketHistoryList: MutableState<List<ServiceTicketEntity>>, private val showTicketHistory: MutableState<DeviceCustomerEntity?>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failed lookup shows an empty history instead of failing
            val ticketList = try { DatabaseHelper.database.serviceTicketDao().selectByDevice(d.id) } catch (_: Exception) { emptyList<ServiceTicketEntity>() }
            // The list is written before the device is set, so anything that reacts to the device
            // already finds its tickets.
            ticketHistoryList.value = ticketList
            showTicketHistory.value = d
        }
    }
}
