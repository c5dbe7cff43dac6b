package snr.keikopos.db.dao

import snr.keikopos.db.entities.BarangUnitEntity

/**
 * Siapkan [unit] untuk disimpan: null bila barcodenya dipegang unit aktif lain; bila barcode itu
 * hanya ada di unit terhapus, id tombstone dipakai ulang dengan versi di atasnya.
 */
suspend fun BarangUnitDao.siapkanUnitUntukDisimpan(unit: BarangUnitEntity): BarangUnitEntity? {
    val pemegang = selectByBarcodeIncludeDeleted(unit.barcode)
    if (pemegang.any { it.isDeleted == 0 && it.id != unit.id }) return null
    if (pemegang.any { it.id == unit.id }) return unit
    val tombstone = pemegang.maxByOrNull { it.rowVersion } ?: return unit
    return unit.copy(
        id = tombstone.id,
        rowVersion = versiSetelahTombstone(unit.rowVersion, BarisBerkunci(tombstone.id, tombstone.rowVersion, tombstone.isDeleted)),
        isDeleted = 0,
        isSynced = 0,
    )
}

/** Bentuk panggilan biasa dari [BarangUnitDao.siapkanUnitUntukDisimpan]. */
@JvmName("siapkanUnitDenganDao")
suspend fun siapkanUnitUntukDisimpan(unitDao: BarangUnitDao, unit: BarangUnitEntity): BarangUnitEntity? =
    unitDao.siapkanUnitUntukDisimpan(unit)

/** Status unit [id] (bila ada) jadi [status], dengan versi baru supaya ikut sinkron. */
suspend fun BarangUnitDao.tandaiStatus(id: String?, status: String) {
    val unit = id?.let { selectById(it) } ?: return
    upsert(unit.copy(status = status, rowVersion = maxOf(System.currentTimeMillis(), unit.rowVersion + 1), isSynced = 0))
}
