package snr.keikopos.feature.laporan.pajak

/**
 * Jenis setoran masa. [fungsiAkun] kode fungsi Connected Account akun kewajibannya (akun yang
 * didebet saat setor); [hariSetor]/[hariLapor] tanggal jatuh tempo di bulan berikutnya (0 = akhir bulan).
 */
enum class JenisPajak(val label: String, val fungsiAkun: String, val hariSetor: Int, val hariLapor: Int) {
    PPN("PPN", "HUTANG_PPN", 0, 0),
    PPH_FINAL("PPh Final UMKM 0,5%", "BY_OPERASIONAL", 15, 20),
    PPH_23("PPh 23", "HUTANG_PPH23", 10, 20),
}

enum class StatusSetor { NIHIL, BELUM, SEBAGIAN, LUNAS }

/** Kewajiban satu jenis pajak pada satu masa dan yang sudah disetor. */
data class KewajibanPajak(
    val jenis: JenisPajak,
    val kewajiban: Double,
    val disetor: Double,
    val jatuhTempoSetor: String,
    val jatuhTempoLapor: String,
    val catatan: String = "",
) {
    val sisa: Double get() = maxOf(0.0, AturanSetorPajak.bulat(kewajiban - disetor))
    val status: StatusSetor
        get() = when {
            kewajiban <= 0.01 -> if (disetor > 0.01) StatusSetor.LUNAS else StatusSetor.NIHIL
            disetor >= kewajiban - 0.01 -> StatusSetor.LUNAS
            disetor > 0.01 -> StatusSetor.SEBAGIAN
            else -> StatusSetor.BELUM
        }
}

/** Kewajiban beserta akun setor bawaannya; [akunAda] false bila akun itu tidak ada di CoA. */
data class BarisKewajibanLayar(
    val kewajiban: KewajibanPajak,
    val akunPajakDefault: String,
    val namaAkunPajak: String,
    val akunAda: Boolean,
)

/** Satu setoran tercatat (jurnal Setor Pajak). [tanggal] "yyyy-MM-dd". */
data class SetoranPajak(
    val jenis: JenisPajak,
    val periode: String,
    val tanggal: String,
    val jumlah: Double,
    val ntpn: String,
    val noTrx: String,
)
