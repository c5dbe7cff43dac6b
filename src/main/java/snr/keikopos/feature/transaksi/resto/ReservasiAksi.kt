/*
 * Turns a reservation status change into a click handler. Each of the four internal helpers fixes
 * one status string and returns a lambda. When the lambda is invoked, it launches on the given
 * scope, writes the changed reservation through the DAO, then refills the shared list state.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ReservasiEntity

/** Ubah status reservasi lalu muat ulang daftar reservasi aktif. */
private fun ubahStatus(scope: CoroutineScope, r: ReservasiEntity, status: String, list: MutableState<List<ReservasiEntity>>): () -> Unit = {
    scope.launch {
        val dao = DatabaseHelper.database.reservasiDao()
        // The copy keeps every other field of r, including its id. Because the lambda captures r
        // when it is created, a later click writes back that same snapshot with only the status
        // replaced.
        dao.upsert(r.copy(status = status))
        // The list is reloaded after the write, not patched in place. A reservation whose new
        // status selectAktif no longer returns therefore drops out of the screen.
        list.value = dao.selectAktif()
    }
}

internal fun okClickAction(scope: CoroutineScope, r: ReservasiEntity, list: MutableState<List<ReservasiEntity>>) = ubahStatus(scope, r, "DIKONFIRMASI", list)
internal fun checkInClickAction(scope: CoroutineScope, r: ReservasiEntity, list: MutableState<List<ReservasiEntity>>) = ubahStatus(scope, r, "CHECK_IN", list)
internal fun selesaiClickAction(scope: CoroutineScope, r: ReservasiEntity, list: MutableState<List<ReservasiEntity>>) = ubahStatus(scope, r, "SELESAI", list)
internal fun batalClickAction(scope: CoroutineScope, r: ReservasiEntity, list: MutableState<List<ReservasiEntity>>) = ubahStatus(scope, r, "BATAL", list)
