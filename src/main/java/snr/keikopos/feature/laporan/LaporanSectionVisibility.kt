package snr.keikopos.feature.laporan

import snr.keikopos.db.DatabaseHelper

/** Ada tidaknya data yang membuat grup laporan unit/produksi perlu tampil. */
object LaporanSectionVisibility {
    suspend fun adaDataBarangUnit(): Boolean = DatabaseHelper.database.barangUnitDao().selectAllList().isNotEmpty()

    suspend fun adaDataProduksi(): Boolean = DatabaseHelper.database.productionOrderDao().selectAllList().isNotEmpty()
}
