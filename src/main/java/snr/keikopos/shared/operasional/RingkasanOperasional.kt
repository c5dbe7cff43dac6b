/*
 * Defines the shapes of an operational summary for one period, plus two small helpers.
 * rentangPeriode turns a preset and today's date into an inclusive pair of yyyy-MM-dd strings.
 * nettoNotaBeli nets one purchase header. The other types are plain holders, with fields that
 * default to zero or to empty lists, all grouped into RingkasanOperasional.
 */
package snr.keikopos.shared.operasional

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import snr.keikopos.db.entities.BeliHeadEntity

/** Preset periode pemantau operasional. */
enum class PresetPeriode(val label: String) {
    /**
     * label is the display text for each preset. BEBAS is the only preset that uses the caller's
     * dari and sampai.
     */
    HARI_INI("Hari ini"), TUJUH_HARI("7 hari"), BULAN_INI("Bulan ini"), TAHUN_INI("Tahun ini"), BEBAS("Bebas")
}

/** Rentang tanggal 'yyyy-MM-dd', ujung-ujungnya ikut. */
data class RentangPeriode(val dari: String, val sampai: String)

/** Rentang satu preset yang berakhir [hariIni]; BEBAS memakai [dari]..[sampai]. */
fun rentangPeriode(preset: PresetPeriode, hariIni: LocalDate, dari: String, sampai: String): RentangPeriode = when (preset) {
    /**
     * LocalDate.toString gives ISO yyyy-MM-dd, so both ends are the same day.
     */
    PresetPeriode.HARI_INI -> RentangPeriode(hariIni.toString(), hariIni.toString())
    /**
     * This subtracts 6 days, not 7, because both ends are included: if today is the 10th, the
     * range runs from the 4th to the 10th, which is seven days.
     */
    PresetPeriode.TUJUH_HARI -> RentangPeriode(hariIni.minus(6, DateTimeUnit.DAY).toString(), hariIni.toString())
    /**
     * Month to date runs from day 1 of today's month through today, so on day 1 the range is a
     * single day.
     */
    PresetPeriode.BULAN_INI -> RentangPeriode(LocalDate(hariIni.year, hariIni.month, 1).toString(), hariIni.toString())
    /**
     * Year to date starts on January 1 of today's year.
     */
    PresetPeriode.TAHUN_INI -> RentangPeriode(LocalDate(hariIni.year, 1, 1).toString(), hariIni.toString())
    /**
     * take(10) keeps only the date part of a longer string such as a timestamp. A shorter string
     * passes through unchanged, and the two ends are not reordered.
     */
    PresetPeriode.BEBAS -> RentangPeriode(dari.take(10), sampai.take(10))
}

/** Netto satu nota beli: total − diskon − diskon akhir. */
fun nettoNotaBeli(b: BeliHeadEntity): Double = (b.total ?: 0.0) - (b.discount ?: 0.0) - (b.discAkhir ?: 0.0)

/** Masuk/keluar satu jalur bank (kode akun/rekening, nama bank). */
data class JalurUang(val kode: String, val nama: String, val masuk: Double, val keluar: Double)

/** Angka uang satu periode (mutasi, bukan saldo). */
data class AngkaUang(
    val omzet: Double = 0.0,
    val jumlahNota: Int = 0,
    val rataNota: Double = 0.0,
    val labaKotor: Double = 0.0,
    val biayaOperasional: Double = 0.0,
    val labaBersih: Double = 0.0,
    val returJual: Double = 0.0,
    val returBeli: Double = 0.0,
    val tunaiMasuk: Double = 0.0,
    val tunaiKeluar: Double = 0.0,
    val kasMasukManual: Double = 0.0,
    val kasKeluarManual: Double = 0.0,
    val uangMukaSupplier: Double = 0.0,
    val bayarExpedisi: Double = 0.0,
    val giroBeredar: Double = 0.0,
    val jurnalKasMasuk: Double = 0.0,
    val jurnalKasKeluar: Double = 0.0,
    val kreditBelumCair: Double = 0.0,
    val jalur: List<JalurUang> = emptyList(),
)

data class BarangTerlaris(val kode: String, val nama: String, val qty: Double, val nilai: Double)
data class BelanjaSupplier(val nama: String, val jumlahNota: Int, val nilai: Double)

/**
 * All counters and totals default to zero and all lists to empty, so a section with no data can be
 * built without arguments. The same holds for the data classes below.
 */
data class DataDagang(
    val overrideJumlah: Int = 0,
    val overrideNilai: Double = 0.0,
    val voidJumlah: Int = 0,
    val voidNilai: Double = 0.0,
    val pesananBelumTerkirim: Int = 0,
    val terlaris: List<BarangTerlaris> = emptyList(),
    val belanjaPerSupplier: List<BelanjaSupplier> = emptyList(),
)

data class DataStok(
    val nilaiStok: Double = 0.0,
    val menipis: Int = 0,
    val minus: Int = 0,
    val nol: Int = 0,
    val unitTersedia: Int = 0,
    val unitTerjual: Int = 0,
    val unitWip: Int = 0,
    val pecahMasuk: Int = 0,
    val pecahKeluar: Int = 0,
)

data class DataProduksi(
    val jalan: Int = 0,
    val selesai: Int = 0,
    val batal: Int = 0,
    val sisaKewajiban: Double = 0.0,
    val bahanTerpakai: Double = 0.0,
    val overhead: Double = 0.0,
    val returJumlah: Int = 0,
    val returNilai: Double = 0.0,
)

data class DataTagihan(
    val piutangSaldo: Double = 0.0,
    val piutangJatuhTempo: Double = 0.0,
    val hutangSaldo: Double = 0.0,
    val umur0sd30: Double = 0.0,
    val umur31sd60: Double = 0.0,
    val umurLebih60: Double = 0.0,
)

/** Penjualan tunai satu kasir ([userId] kosong = semua kasir) pada satu tanggal dan selisih hitung kasnya. */
data class BarisKasir(val userId: String, val tanggal: String, val selisih: Double)

data class DataOrang(
    val jumlahKaryawan: Int = 0,
    val gajiDibayar: Double = 0.0,
    val kasBonOutstanding: Double = 0.0,
    val kasir: List<BarisKasir> = emptyList(),
)

/**
 * Lists the kinds of items flagged for attention; each Perhatian carries one of them.
 */
enum class JenisPerhatian {
    SELISIH_KAS, STOK_PERLU_DICEK, BARANG_MATI, SPK_MANDEK, SISA_KE_REKANAN, SPK_RENCANA_MELENCENG,
    FEE_REKANAN_NOL, DISKON_OVERRIDE, PIUTANG_BELUM_LUNAS, PIUTANG_JATUH_TEMPO, PESANAN_MENGGANTUNG, BELUM_SINKRON,
}

/**
 * nilai defaults to 0 for flags that carry no amount.
 */
data class Perhatian(val jenis: JenisPerhatian, val judul: String, val keterangan: String, val nilai: Double = 0.0)

/** Ringkasan operasional satu periode: uang, dagang, stok, produksi, tagihan, orang, dan yang perlu perhatian. */
data class RingkasanOperasional(
    val uang: AngkaUang,
    val dagang: DataDagang,
    val stok: DataStok,
    val produksi: DataProduksi,
    val tagihan: DataTagihan,
    val orang: DataOrang,
    val perhatian: List<Perhatian>,
)
