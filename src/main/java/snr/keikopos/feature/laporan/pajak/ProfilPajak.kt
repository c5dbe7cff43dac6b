package snr.keikopos.feature.laporan.pajak

enum class BentukWp(val label: String) { ORANG_PRIBADI("Orang Pribadi"), BADAN("Badan") }

/** PPh atas omzet: final UMKM 0,5% atau tarif umum lewat pembukuan. */
enum class MetodePph(val label: String) { FINAL_UMKM("Final UMKM 0,5%"), PEMBUKUAN("Pembukuan (tarif umum)") }

/** Cara menghitung PPN terutang: keluaran dikurangi masukan, atau besaran tertentu dari omzet. */
enum class SkemaPpn(val label: String) { NORMAL("Normal (Keluaran - Masukan)"), BESARAN_TERTENTU("Besaran Tertentu") }

/** Lampiran paket pajak yang ikut dibuat, satu sakelar per lampiran (urut lembar paket). */
data class OpsiLampiran(
    val item1: Boolean = true,
    val item2: Boolean = true,
    val item3: Boolean = true,
    val item4: Boolean = true,
    val item5: Boolean = true,
    val item6: Boolean = true,
    val item7: Boolean = true,
    val item8: Boolean = true,
    val item9: Boolean = true,
) {
    /** Sakelar lampiran [l]: item ke-(urutan [l] + 1). */
    fun nyala(l: LampiranPajak): Boolean = listOf(item1, item2, item3, item4, item5, item6, item7, item8, item9)[l.ordinal]
}

/**
 * Profil pajak usaha: [pkp] wajib memungut PPN; [pembebasanOp] omzet Rp 500 juta/tahun pertama bebas PPh final (OP).
 * Untuk paket pajak: [jenis] SPT menurut rentangnya, [isPkp] status PKP perusahaan sesi.
 */
data class ProfilPajak(
    val bentukWp: BentukWp = BentukWp.BADAN,
    val metodePph: MetodePph = MetodePph.FINAL_UMKM,
    val pkp: Boolean = false,
    val pembebasanOp: Boolean = false,
    val skemaPpn: SkemaPpn = SkemaPpn.NORMAL,
    val opsi: OpsiLampiran = OpsiLampiran(),
    val jenis: JenisSpt = JenisSpt.MASA,
    val isPkp: Boolean = false,
)
