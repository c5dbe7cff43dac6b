package snr.keikopos.db.dao

import snr.keikopos.db.entities.BarangUnitEntity

/** Unit dari nota pembelian yang diganti/dibatalkan: status BATAL, belum tersinkron. */
fun BarangUnitEntity.tandaiUnitBatal(nowMs: Long): BarangUnitEntity =
    copy(status = "BATAL", rowVersion = maxOf(nowMs, rowVersion + 1), isSynced = 0)
