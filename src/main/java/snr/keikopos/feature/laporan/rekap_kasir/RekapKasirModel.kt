package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.models.RSalesDailyUser

/** Jenis dokumen transaksi yang masuk rekap kasir. */
enum class JenisDokumen {
    JUAL, BELI, PIUTANG, HUTANG, KAS_MASUK, KAS_KELUAR, RETUR_JUAL, RETUR_BELI, BIAYA, FEE_REKANAN, OVERHEAD
}

/**
 * Satu dokumen transaksi pada rentang rekap: nominal dokumen [total], bagian tunai, non tunai dan
 * point yang dibayar lewat dokumen itu (arah masuk/keluar laci ditentukan [jenis]), dan untuk nota
 * jual [sisaFaktur] yang belum lunas pada akhir rentang.
 */
data class DokumenRekap(
    val jenis: JenisDokumen,
    val noTrx: String,
    val tanggal: String?,
    val userId: String?,
    val namaPartner: String,
    val keterangan: String = "",
    val caraBayar: String = "",
    val tunaiMasuk: Double = 0.0,
    val nonTunaiMasuk: Double = 0.0,
    val pointPayMasuk: Double = 0.0,
    val total: Double = 0.0,
    val sisaFaktur: Double = 0.0,
) {
    val tunai: Double get() = tunaiMasuk
    val nonTunai: Double get() = nonTunaiMasuk
    val point: Double get() = pointPayMasuk
    val sisa: Double get() = sisaFaktur
}

/** Satu dokumen di rincian sebuah komponen dengan [nilai] yang dihitungnya ke komponen itu. */
data class BarisKomponen(val dokumen: DokumenRekap, val nilai: Double)

/** Komponen rekap [kunci] (lihat [URUTAN_KOMPONEN]): [nilai] dari [jumlah] dokumen, rinciannya [baris]. */
data class KomponenRekap(
    val kunci: String,
    val label: String,
    val nilai: Double,
    val baris: List<BarisKomponen>,
    val jumlah: Int,
)

/** Rekap satu kasir pada rentang [dari]..[sampai]: ringkasan [rekap] dan [komponen]-nya. */
data class RekapKasirHarian(
    val userId: String,
    val dari: String,
    val sampai: String,
    val rekap: RSalesDailyUser,
    val komponen: List<KomponenRekap>,
)
