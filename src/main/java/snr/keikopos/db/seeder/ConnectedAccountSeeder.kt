/*
 * Maps system function codes to default accounts. seed walks the fixed list once per call and
 * looks each function code up first. It skips codes that already have a mapping, accounts that are
 * missing, and accounts that are soft-deleted. Otherwise it upserts a ConnectedAccountEntity that
 * copies the account's code and current name. Because the lookups rely on the accounts already
 * existing, results depend on what the CoA seeding has inserted before this runs.
 */
package snr.keikopos.db.seeder

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ConnectedAccountEntity

/**
 * Pemetaan fungsi sistem ke akun CoA bawaan (jalankan sesudah [CoASeeder]).
 *
 * Fungsi yang sudah dipetakan dibiarkan (pilihan pengguna tidak ditimpa). Pemetaan baru hanya
 * dibuat bila akun tujuannya ada dan tidak terhapus, sehingga tidak ada pemetaan yang menunjuk
 * akun hilang; PENDAPATAN_PART/PENDAPATAN_JASA hanya terpetakan pada tipe usaha servis.
 * Id "CA_" + kode fungsi sama dengan ProductionJournalHelper.seedAccounts.
 */
object ConnectedAccountSeeder {

    private data class Pemetaan(val functionCode: String, val kodeAkun: String, val keterangan: String)

    /**
     * Several functions share one account: KAS, KAS_MASUK and KAS_KELUAR all point to 1111011001.
     */
    private val pemetaan = listOf(
        Pemetaan("KAS", "1111011001", "Kas untuk penerimaan dan pembayaran tunai"),
        Pemetaan("KAS_MASUK", "1111011001", "Kas untuk transaksi kas masuk"),
        Pemetaan("KAS_KELUAR", "1111011001", "Kas untuk transaksi kas keluar"),
        Pemetaan("BANK", "1111021001", "Bank bawaan untuk pembayaran non tunai"),
        Pemetaan("BG_BEREDAR", "1111061001", "Bilyet giro yang belum dicairkan"),
        Pemetaan("PERSEDIAAN", "1111031001", "Persediaan barang dagang"),
        Pemetaan("STOCK_BAHAN_BAKU", "1111031005", "Persediaan bahan baku"),
        Pemetaan("STOCK_WIP", "1111031006", "Persediaan barang dalam proses produksi"),
        Pemetaan("STOCK_BARANG_JADI", "1111031007", "Persediaan barang jadi hasil produksi"),
        Pemetaan("PIUTANG", "1111041001", "Piutang penjualan kredit"),
        Pemetaan("UANG_MUKA_SUPPLIER", "1111051001", "Uang muka pembelian ke supplier"),
        Pemetaan("HUTANG", "2111011001", "Hutang pembelian kredit"),
        Pemetaan("HUTANG_EXPEDISI", "2111011002", "Hutang biaya ekspedisi pembelian"),
        Pemetaan("HUTANG_PPN", "2111021001", "PPN keluaran yang harus disetor"),
        Pemetaan("HUTANG_PPH23", "2111021002", "PPh 23 yang dipotong dan harus disetor"),
        Pemetaan("PENJUALAN", "3111011001", "Pendapatan penjualan"),
        Pemetaan("PENDAPATAN_PART", "3111011002", "Pendapatan penjualan sparepart di invoice servis"),
        Pemetaan("PENDAPATAN_JASA", "3111011003", "Pendapatan jasa di invoice servis"),
        Pemetaan("HPP", "4111011001", "Harga pokok barang terjual"),
        Pemetaan("BY_OPERASIONAL", "5111011004", "Biaya operasional"),
        Pemetaan("CHARGE_KARTU", "5111011005", "Biaya charge pembayaran kartu / EDC"),
        Pemetaan("BIAYA_POINT_MEMBER", "5111011006", "Biaya penukaran poin member"),
        Pemetaan("BY_STOK", "5111011007", "Selisih persediaan (stok opname)"),
        Pemetaan("PROD_BIAYA_GAGAL", "5511011008", "Biaya produk gagal produksi"),
        Pemetaan("PROD_SELISIH", "5511011009", "Selisih biaya produksi"),
    )

    suspend fun seed(db: KeikoDatabase) {
        val caDao = db.connectedAccountDao()
        val akunDao = db.akunDao()
        for (p in pemetaan) {
            // The check is by function code, not by id, so a mapping a user pointed at another
            // account is left alone.
            if (caDao.selectByFunctionCode(p.functionCode) != null) continue
            // When the account is absent, for example the servis revenue accounts on a non-servis
            // tenant, the function stays unmapped.
            val akun = akunDao.selectByKodeAkun(p.kodeAkun) ?: continue
            if (akun.isDeleted != 0) continue
            // The id is derived from the function code, so repeated runs target the same row.
            // namaAkun is a copy of the account name at seed time.
            caDao.upsert(
                ConnectedAccountEntity(
                    id = "CA_${p.functionCode}",
                    functionCode = p.functionCode,
                    kodeAkun = akun.kodeAkun,
                    namaAkun = akun.nama,
                    keterangan = p.keterangan,
                )
            )
        }
    }
}
