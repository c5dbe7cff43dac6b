package snr.keikopos.shared.repository

import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoDatabase

/** Lokasi stok tempat kasir bekerja: lokasi sesi, atau lokasi master pertama bila sesi belum punya. */
suspend fun KeikoDatabase.lokasiKerja(): String =
    SessionManager.getInstance().lokasi.ifBlank { stockDao().lokasiPertama() ?: "" }

/**
 * Benar bila tulisan transaksi terminal ini berlaku langsung di server (mode LAN atau awan), sehingga
 * stok acuan diambil ulang saat menyimpan.
 */
fun tulisLangsungKeServer(): Boolean =
    snr.keikopos.db.RepositoryHelper.switcher.mode != OperationMode.STAND_ALONE
