package snr.keikopos.shared.repository

/**
 * Saldo satu akun neraca per tanggal. Kolom pembanding ([saldoPrev], [selisih], [persentase])
 * terisi hanya bila laporan dibandingkan dengan periode lain.
 */
data class NeracaItem(
    val kodeAkun: String,
    val namaAkun: String,
    val namaCategory: String,
    val namaGroup: String,
    val namaHeader: String,
    val saldo: Double,
    val saldoPrev: Double = 0.0,
    val selisih: Double = 0.0,
    val persentase: Double = 0.0,
)

/** Mutasi satu akun dalam periode: saldo awal, debet, kredit, saldo akhir (menurut saldo normalnya). */
data class NeracaMutasiItem(
    val kodeAkun: String,
    val namaAkun: String,
    val namaCategory: String,
    val namaGroup: String,
    val saldoAwal: Double,
    val debitMutasi: Double,
    val kreditMutasi: Double,
    val saldoAkhir: Double,
)

/** Jumlah satu akun laba rugi dalam periode (positif menurut saldo normal akunnya). */
data class LabaRugiItem(
    val kodeAkun: String,
    val namaAkun: String,
    val nominal: Double,
    val nominalPrev: Double = 0.0,
    val selisih: Double = 0.0,
    val persentase: Double = 0.0,
)

/** Nilai periode ini dibanding periode pembanding. */
data class NilaiBanding(val current: Double, val previous: Double = 0.0) {
    val selisih: Double get() = current - previous
    val persentase: Double get() = if (previous == 0.0) 0.0 else selisih / kotlin.math.abs(previous) * 100
}

data class LabaRugiData(
    val pendapatanItems: List<LabaRugiItem>,
    val hppItems: List<LabaRugiItem>,
    val biayaItems: List<LabaRugiItem>,
) {
    val totalPendapatan: Double get() = pendapatanItems.sumOf { it.nominal }
    val totalHpp: Double get() = hppItems.sumOf { it.nominal }
    val totalBiaya: Double get() = biayaItems.sumOf { it.nominal }
    val labaKotor: Double get() = totalPendapatan - totalHpp
    val labaBersih: NilaiBanding
        get() = NilaiBanding(
            labaKotor - totalBiaya,
            (pendapatanItems.sumOf { it.nominalPrev } - hppItems.sumOf { it.nominalPrev } - biayaItems.sumOf { it.nominalPrev }),
        )
}

/** Satu baris buku besar dengan saldo berjalan sesudah baris itu. */
data class BukuBesarItem(
    val tanggal: String,
    val noTrx: String,
    val keterangan: String,
    val debet: Double,
    val kredit: Double,
    val saldoBerjalan: Double,
)

data class BukuBesarInfo(
    val kodeAkun: String,
    val namaAkun: String,
    val saldoAwal: Double,
    val items: List<BukuBesarItem>,
)

/** Satu pos arus kas (negatif = kas keluar). */
data class ArusKasItem(val nama: String, val jumlah: Double)

data class ArusKasData(
    val operasi: List<ArusKasItem>,
    val investasi: List<ArusKasItem>,
    val pendanaan: List<ArusKasItem>,
    val kenaikanBersih: Double,
    val kasAwal: Double,
    val kasAkhir: Double,
)

/** Satu baris laba rugi multi-bulan: nilai per bulan (1..12) dan total tahun berjalan. */
data class MultiBulanItem(
    val namaAkun: String,
    val perBulan: Map<Int, Double>,
    val totalYtd: Double,
    val isTotal: Boolean = false,
    val isHeader: Boolean = false,
)

data class LabaRugiMultiBulanData(
    val activeMonths: List<Int>,
    val pendapatanItems: List<MultiBulanItem>,
    val biayaItems: List<MultiBulanItem>,
    val labaBersihPerBulan: Map<Int, Double>,
    val labaBersihYtd: Double,
)

data class PerubahanModalItemData(val nama: String, val jumlah: Double)

data class PerubahanModalData(
    val modalAwal: Double,
    val penambahan: List<PerubahanModalItemData>,
    val pengurangan: List<PerubahanModalItemData>,
    val modalAkhir: Double,
)
