package snr.keikopos.feature.laporan.pajak

enum class BentukWp { ORANG_PRIBADI, BADAN }

/** PPh atas omzet: final UMKM 0,5% atau tarif umum lewat pembukuan. */
enum class MetodePph { FINAL_UMKM, PEMBUKUAN }

/** Profil pajak usaha: [pkp] wajib memungut PPN; [pembebasanOp] omzet Rp 500 juta/tahun pertama bebas PPh final (OP). */
data class ProfilPajak(
    val bentukWp: BentukWp = BentukWp.BADAN,
    val metodePph: MetodePph = MetodePph.FINAL_UMKM,
    val pkp: Boolean = false,
    val pembebasanOp: Boolean = false,
)
