package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import snr.keikopos.db.entities.StockEntity

/**
 * Geser stok berjalan barang [kode] di [lokasi] sebesar [delta] (negatif = keluar). Baris stok
 * lokasi dibuat bila belum ada. [hpp] mengisi HPP baris yang belum ber-HPP dan jadi HPP terakhirnya;
 * [terpakai] menambah jumlah terpakai baris itu (penggunaan stok).
 */
suspend fun StockDao.geserStok(kode: String, lokasi: String, delta: Double, hpp: Double? = null, terpakai: Double = 0.0) {
    val now = System.currentTimeMillis()
    val ada = selectByKodeLokasi(kode, lokasi)
    if (ada == null) {
        upsert(StockEntity(id = idStockBaru(), kode = kode, lokasi = lokasi, stok = delta, hpp = hpp, lastHpp = hpp, rowVersion = now, used = terpakai))
    } else {
        upsert(
            ada.copy(
                stok = ada.stok + delta,
                hpp = ada.hpp ?: hpp,
                lastHpp = hpp ?: ada.lastHpp,
                used = ada.used + terpakai,
                rowVersion = maxOf(now, ada.rowVersion + 1),
                isSynced = 0,
            )
        )
    }
}

/** Jumlah mutasi stok dari dokumen transaksi stok yang berlaku (tidak terhapus). */
@Dao
interface MutasiStokDao {
    /**
     * Mutasi bersih barang [kode] di [lokasi]: transfer masuk − transfer keluar + hasil pecah −
     * sumber pecah + selisih opname (bukan opname per unit) − penggunaan − penjualan (qty satuan dasar) + pembelian
     * + retur jual − retur beli.
     */
    @Query(
        """SELECT
        IFNULL((SELECT SUM(d.qty * d.konversi) FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND h.lokasiTujuan = :lokasi), 0)
        - IFNULL((SELECT SUM(d.qty * d.konversi) FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND h.lokasiAsal = :lokasi), 0)
        + IFNULL((SELECT SUM(CASE WHEN d.jenis = 'HASIL' THEN d.qty ELSE -d.qty END) FROM PecahStockDetail d
            JOIN PecahStockHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND d.lokasi = :lokasi), 0)
        + IFNULL((SELECT SUM(selisih) FROM StockOpname
            WHERE isDeleted = 0 AND unitId IS NULL AND kodeBarang = :kode AND lokasi = :lokasi), 0)
        - IFNULL((SELECT SUM(qtyUse) FROM StockUse WHERE isDeleted = 0 AND kodeStock = :kode AND lokasi = :lokasi), 0)
        - IFNULL((SELECT SUM(d.qty) FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND d.lokasi = :lokasi), 0)
        + IFNULL((SELECT SUM(d.qty) FROM BeliDetail d JOIN BeliHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND IFNULL(d.lokasi, h.lokasi) = :lokasi), 0)
        + IFNULL((SELECT SUM(d.qty) FROM ReturJual d JOIN ReturJualHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND IFNULL(d.lokasi, h.lokasi) = :lokasi), 0)
        - IFNULL((SELECT SUM(d.qty) FROM ReturBeli d JOIN ReturBeliHead h ON h.noTrx = d.noTrx
            WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang = :kode AND IFNULL(d.lokasi, h.lokasi) = :lokasi), 0)"""
    )
    suspend fun totalMutasi(kode: String, lokasi: String): Double
}

/**
 * Geser stok batch [noBatch] barang [kodeBarang] di [lokasi] sebesar [delta]. Baris batch dibuat
 * bila belum ada (dengan [tglExpired] dan [hpp]); tanggal kedaluwarsa yang kosong diisi [tglExpired].
 */
suspend fun BatchStockDao.geserBatch(
    kodeBarang: String,
    noBatch: String,
    lokasi: String,
    delta: Double,
    tglExpired: String? = null,
    hpp: Double? = null,
) {
    val now = System.currentTimeMillis()
    val ada = selectByKodeBatchLokasi(kodeBarang, noBatch, lokasi)
    if (ada == null) {
        upsert(
            snr.keikopos.db.entities.BatchStockEntity(
                id = "${kodeBarang}_${noBatch}_$lokasi", kodeBarang = kodeBarang, noBatch = noBatch, lokasi = lokasi,
                tglExpired = tglExpired, stok = delta, hpp = hpp ?: 0.0, rowVersion = now,
            )
        )
    } else {
        upsert(
            ada.copy(
                stok = ada.stok + delta,
                tglExpired = ada.tglExpired ?: tglExpired,
                rowVersion = maxOf(now, ada.rowVersion + 1),
                isSynced = 0,
            )
        )
    }
}
