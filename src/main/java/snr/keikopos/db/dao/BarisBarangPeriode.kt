package snr.keikopos.db.dao

/** Satu baris transaksi satu barang (beli, jual, retur) dengan tanggal notanya. */
data class BarisBarangPeriode(
    val noTrx: String,
    val tanggal: String?,
    val varianId: String?,
    val qty: Double?,
    val subTotal: Double?,
)

/** Satu baris mutasi stok (jumlah dalam satuan dasar) dari tabel transaksi mana pun. */
data class BarisMutasiStok(
    val tanggal: String,
    val noTrx: String,
    val tipe: String,
    val kodeBarang: String,
    val masuk: Double,
    val keluar: Double,
)

/** Satu baris jurnal sah: jurnalnya, akunnya, debet dan kredit. */
data class BarisJurnal(
    val headId: String,
    val kodeAkun: String,
    val debet: Double,
    val kredit: Double,
)
