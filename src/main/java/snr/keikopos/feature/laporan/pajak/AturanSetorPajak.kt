package snr.keikopos.feature.laporan.pajak

import kotlin.math.roundToLong

/** Baris jurnal setoran (akun, debet, kredit, keterangan). */
data class BarisJurnalSetor(
    val kodeAkun: String,
    val namaAkun: String,
    val debet: Double,
    val kredit: Double,
    val keterangan: String,
)

/** Aturan setoran pajak masa: tarif, jatuh tempo, jurnal setoran dan penanda masanya. */
object AturanSetorPajak {
    const val TARIF_PPH_FINAL = 0.005
    const val PEMBEBASAN_OP_SETAHUN = 500_000_000.0
    const val REFERENSI = "SetorPajak"

    private val BULAN = listOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")

    fun namaBulan(bulan: Int): String = BULAN.getOrElse(bulan - 1) { "Bulan $bulan" }

    /** Dibulatkan ke sen terdekat. */
    fun bulat(v: Double): Double = (v * 100).roundToLong() / 100.0

    /** Tanggal [hari] di bulan sesudah [masa]; 0 = akhir bulan itu. */
    fun jatuhTempo(masa: PeriodeSetor, hari: Int): String {
        val b = masa.berikutnya()
        return if (hari == 0) b.akhirBulan else b.awalBulan.take(8) + hari.toString().padStart(2, '0')
    }

    /**
     * PPh final masa ini: tarif × omzet kena pajak. Dengan [pembebasanOp], omzet setahun sampai
     * Rp 500 juta bebas; [omzetSebelumnya] omzet tahun yang sama sebelum masa ini.
     */
    fun pphFinal(omzetMasa: Double, omzetSebelumnya: Double, pembebasanOp: Boolean): Double {
        val kena = if (!pembebasanOp) omzetMasa
        else maxOf(0.0, omzetSebelumnya + omzetMasa - PEMBEBASAN_OP_SETAHUN) - maxOf(0.0, omzetSebelumnya - PEMBEBASAN_OP_SETAHUN)
        return bulat(maxOf(0.0, kena) * TARIF_PPH_FINAL)
    }

    /** Jurnal setoran: debet akun kewajiban, kredit kas/bank. Kosong bila jumlah atau akun tidak ada. */
    fun barisJurnal(
        kewajibanKode: String,
        kewajibanNama: String,
        kasBankKode: String,
        kasBankNama: String,
        jumlah: Double,
        jenis: JenisPajak,
        periode: PeriodeSetor,
        ntpn: String,
    ): List<BarisJurnalSetor> {
        if (jumlah <= 0.0 || kewajibanKode.isBlank() || kasBankKode.isBlank()) return emptyList()
        val ket = keteranganHead(jenis, periode, ntpn)
        return listOf(
            BarisJurnalSetor(kewajibanKode, kewajibanNama, bulat(jumlah), 0.0, ket),
            BarisJurnalSetor(kasBankKode, kasBankNama, 0.0, bulat(jumlah), ket),
        )
    }

    fun keteranganHead(jenis: JenisPajak, periode: PeriodeSetor, ntpn: String): String =
        "Setor Pajak ${jenis.label} masa ${periode.kunci}" + if (ntpn.isBlank()) "" else " NTPN ${ntpn.trim()}"

    /** Penanda setoran di jurnal (referensiId): "JENIS|yyyy-MM|NTPN". */
    fun referensiSetoran(jenis: JenisPajak, periode: PeriodeSetor, ntpn: String): String =
        "${jenis.name}|${periode.kunci}|${ntpn.trim()}"

    /** Kebalikan [referensiSetoran]: (jenis, masa, NTPN), null bila bukan penanda setoran. */
    fun bacaReferensi(referensiId: String): Triple<JenisPajak, String, String>? {
        val bagian = referensiId.split("|")
        if (bagian.size < 3) return null
        val jenis = JenisPajak.entries.find { it.name == bagian[0] } ?: return null
        return Triple(jenis, bagian[1], bagian.drop(2).joinToString("|"))
    }
}
