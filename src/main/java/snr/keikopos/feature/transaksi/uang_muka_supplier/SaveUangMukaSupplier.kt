package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.util.DateTimeUtils

// Creates a new entry, or updates the one being edited while keeping its usage state.
internal suspend fun saveUangMukaSupplier(
    supplierKode: String,
    jumlah: Double,
    dao: UangMukaSupplierDao,
    editItem: MutableState<UangMukaSupplierEntity?>,
    selectedSupplier: MutableState<SupplierEntity?>,
    metode: MutableState<String>,
    noRef: MutableState<String>,
    keterangan: MutableState<String>,
    list: MutableState<List<UangMukaSupplierEntity>>,
    showFormDialog: MutableState<Boolean>
) {
    // New entries get a fresh id, the current date, nothing used yet and sisa equal to jumlah;
    // edits keep id, tanggal, usage, noTrx, lunas and serverId, and sisa follows the new jumlah.
    val entity = UangMukaSupplierEntity(
        id = editItem.value?.id ?: UUID.randomUUID().toString(),
        supplierKode = supplierKode,
        supplierNama = selectedSupplier.value?.nama,
        tanggal = editItem.value?.tanggal ?: DateTimeUtils.getCurrentDateTimeString(),
        jumlah = jumlah,
        metode = metode.value,
        noRef = noRef.value.takeIf { it.isNotBlank() },
        keterangan = keterangan.value.takeIf { it.isNotBlank() },
        sudahDigunakan = editItem.value?.sudahDigunakan ?: 0.0,
        sisa = jumlah - (editItem.value?.sudahDigunakan ?: 0.0),
        noTrx = editItem.value?.noTrx,
        lunas = editItem.value?.lunas ?: false,
        null,
        updatedAt = System.currentTimeMillis(),
        0,
        0,
        serverId = editItem.value?.serverId,
        null
    )

    // The list is reloaded from the dao rather than patched, and the dialog closes only after the
    // save succeeds.
    dao.upsert(entity)
    list.value = dao.selectAllList()
    showFormDialog.value = false
}
