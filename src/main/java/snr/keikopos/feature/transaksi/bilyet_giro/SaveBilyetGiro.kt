/*
 * Builds a giro record from the form state values and the item being edited, if any, then upserts
 * it. It then reloads the full list into the list state and closes the form dialog. With no item
 * in edit, a new random UUID becomes the id. When editing, the id, noTrx and serverId carry over,
 * so the upsert replaces that same row.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun saveBilyetGiro(
    n: Double,
    dao: BilyetGiroDao,
    editItemState: MutableState<BilyetGiroEntity?>,
    noBgState: MutableState<String>,
    tanggalState: MutableState<String>,
    jatuhTempoState: MutableState<String>,
    bankState: MutableState<String>,
    namaPenulisState: MutableState<String>,
    statusState: MutableState<String>,
    tipeState: MutableState<String>,
    sumberState: MutableState<String>,
    keteranganState: MutableState<String>,
    listState: MutableState<List<BilyetGiroEntity>>,
    showFormDialogState: MutableState<Boolean>
) {
        val e = editItemState.value
        val id = e?.id ?: UUID.randomUUID().toString()
        val noBg = noBgState.value
        val tanggal = tanggalState.value
        val jatuhTempo = jatuhTempoState.value
        // The amount arrives already parsed as n rather than being read from a state value.
        val nominal = n
        val bank = bankState.value
        // Blank text is stored as null, both here and for keterangan below.
        val namaPenulis = namaPenulisState.value.ifBlank { null }
        val status = statusState.value
        val tipe = tipeState.value
        val sumber = sumberState.value
        val noTrx = e?.noTrx
        val keterangan = keteranganState.value.ifBlank { null }
        // This timestamp becomes lastUpdate, and each save also sets isSynced and isDeleted to 0.
        val now = System.currentTimeMillis()
        val serverId = e?.serverId
        dao.upsert(
            BilyetGiroEntity(
                id = id,
                noBg = noBg,
                tanggal = tanggal,
                jatuhTempo = jatuhTempo,
                nominal = nominal,
                bank = bank,
                namaPenulis = namaPenulis,
                status = status,
                tipe = tipe,
                sumber = sumber,
                noTrx = noTrx,
                keterangan = keterangan,
                lastUpdate = now,
                isSynced = 0,
                isDeleted = 0,
                serverId = serverId
            )
        )
        val all = dao.selectAllList()
        listState.value = all
        showFormDialogState.value = false
}
