package snr.keikopos.security

import java.time.LocalDate

/** Hasil pemeriksaan masa aktif lisensi. */
data class MasaAktif(val kedaluwarsa: Boolean, val sampai: LocalDate?)

/**
 * Gerbang masa aktif langganan bersama: login master, buka ulang aplikasi dan cek berkala.
 * Tanggal kedaluwarsa (yyyy-MM-dd, boleh diikuti jam) yang kosong atau tak terbaca dianggap
 * habis, sehingga lisensi yang tidak terverifikasi tidak pernah lolos.
 */
object LicenseExpiryGate {
    fun periksa(muExpired: String?, hariIni: LocalDate = LocalDate.now()): MasaAktif {
        val sampai = muExpired?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: return MasaAktif(kedaluwarsa = true, sampai = null)
        return MasaAktif(kedaluwarsa = hariIni.isAfter(sampai), sampai = sampai)
    }
}
