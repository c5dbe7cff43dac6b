package snr.keikopos.db.dao

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerEntity

/** Data pelanggan [kode] untuk kepala dokumen (nama, alamat, telepon); null bila tanpa pelanggan. */
suspend fun pelangganDokumen(kode: String?): CustomerEntity? =
    kode?.takeIf { it.isNotBlank() }?.let { DatabaseHelper.database.customerDao().selectByKode(it) }

/** Berat per satuan dasar tiap barang (kode barang → berat), hanya barang yang beratnya diisi. */
suspend fun petaBeratSatuan(): Map<String, Double> =
    DatabaseHelper.database.barangDao().selectAllList()
        .mapNotNull { b -> b.beratSatuan?.takeIf { it > 0.0 }?.let { b.kode to it } }
        .toMap()
