package snr.keikopos.feature.transaksi.pembelian.unit

import snr.keikopos.db.DatabaseHelper

/**
 * Pemegang barcode aktif lintas semua unit pembelian. [idSendiri] dilewati
 * — saat edit unit agar unit itu bisa simpan barcode-nya sendiri.
 */
suspend fun pemegangBarcodeAktif(barcode: String, idSendiri: String? = null): BarcodeTerpakai? {
    // Blank or whitespace-only barcodes are never treated as held, so empty input never blocks a
    // save.
    val kode = barcode.trim()
    if (kode.isEmpty()) return null
    val db = DatabaseHelper.database
    val unit = runCatching { db.barangUnitDao().selectByBarcode(kode) }
        .getOrNull() ?: return null
    // A deleted unit still matches the lookup but releases its barcode for reuse.
    if (unit.isDeleted != 0) return null // unit aktif saja yang memegang
    if (idSendiri != null && unit.id == idSendiri) return null
    val nota = unit.noTrxBeli?.trim().orEmpty()
    // A failed head lookup only drops the date; the conflict is still reported.
    val head = if (nota.isEmpty()) null
        else runCatching { db.beliDao().selectHeadById(nota) }.getOrNull()
    return BarcodeTerpakai(
        barcode = kode,
        nota = nota.ifEmpty { null },
        tanggal = head?.tanggal,
        namaBarang = unit.nama ?: unit.kodeBarang
    )
}
