package snr.keikopos.services

import snr.keikopos.data.AppSettingService

/**
 * Sesi Mode Support di klien: teknisi masuk ke tenant dengan token berbatas waktu. Sesi disimpan
 * di setelan (`support_token`, `support_sampai` epoch ms) dan berakhir saat lewat waktunya
 * atau lewat [keluar].
 */
object SupportModeKlien {
    private const val KUNCI_TOKEN = "support_token"
    private const val KUNCI_SAMPAI = "support_sampai"

    private fun setelanMesin(): AppSettingService = AppSettingService()

    private fun sampai(): Long = setelanMesin().getItem(KUNCI_SAMPAI)?.toLongOrNull() ?: 0L

    fun aktif(): Boolean = sisaMasaMs() > 0L && !setelanMesin().getItem(KUNCI_TOKEN).isNullOrBlank()

    /** Sisa masa sesi dalam milidetik; 0 bila tidak aktif. */
    fun sisaMasaMs(): Long = (sampai() - System.currentTimeMillis()).coerceAtLeast(0L)

    /** Akhiri sesi: token support dicabut. */
    fun keluar() {
        setelanMesin().setItem(KUNCI_TOKEN, null)
        setelanMesin().setItem(KUNCI_SAMPAI, null)
    }

    /** Saat aplikasi dibuka: sesi yang sudah lewat waktunya dibersihkan; true bila masih aktif. */
    fun pulihkanSesi(): Boolean {
        if (!aktif()) keluar()
        return aktif()
    }
}
