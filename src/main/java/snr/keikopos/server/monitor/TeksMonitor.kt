package snr.keikopos.server.monitor

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val FORMAT_JAM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

/** Jam lokal "HH:mm:ss" dari waktu epoch (ms). */
fun formatJam(waktuMs: Long): String =
    LocalTime.ofInstant(Instant.ofEpochMilli(waktuMs), ZoneId.systemDefault()).format(FORMAT_JAM)

/** Alamat dan terminal sebuah klien LAN. */
data class IdentitasKlien(val ip: String, val terminal: String)

/** Identitas klien seperti dicatat plugin server: "ip" atau "ip (terminal)". */
fun identitasKlien(ip: String, terminal: String): String =
    if (terminal.isBlank()) ip.trim() else "${ip.trim()} (${terminal.trim()})"

/** Kebalikan [identitasKlien]: "10.0.0.5 (KASIR-2)" → ip 10.0.0.5, terminal KASIR-2. */
fun pecahIdentitasKlien(klien: String): IdentitasKlien {
    val teks = klien.trim()
    val buka = teks.indexOf(" (")
    if (buka < 0 || !teks.endsWith(")")) return IdentitasKlien(teks, "")
    return IdentitasKlien(teks.substring(0, buka).trim(), teks.substring(buka + 2, teks.length - 1).trim())
}

/** Satu baris teks untuk disalin: jam, jenis, arah, judul, klien, status/durasi, gagal, detail. */
fun ringkasPeristiwa(p: PeristiwaMonitor): String = buildString {
    append(formatJam(p.waktuMs)).append(" [").append(p.jenis.name).append("] ").append(p.arah.name)
    append(' ').append(p.judul)
    if (p.klien.isNotBlank()) append(" · ").append(p.klien)
    p.statusHttp?.let { append(" · ").append(it) }
    p.durasiMs?.let { append(" · ").append(it).append("ms") }
    if (!p.sukses) append(" · GAGAL")
    // Detail may span lines; it is flattened so each event stays on one line.
    val detail = p.detail.replace(Regex("\\s*[\\r\\n]+\\s*"), " ").trim()
    if (detail.isNotEmpty()) append(" — ").append(detail)
}

/**
 * Saring menurut jenis (kosong = semua jenis) dan kata kunci (dipangkas, tanpa beda huruf besar/kecil,
 * dicari apa adanya di judul, detail, dan klien — kolom yang sama dengan pencarian DB log).
 */
fun saringPeristiwa(
    daftar: List<PeristiwaMonitor>,
    jenis: Set<JenisMonitor>,
    kataKunci: String,
): List<PeristiwaMonitor> {
    val kunci = kataKunci.trim()
    return daftar.filter { p ->
        (jenis.isEmpty() || p.jenis in jenis) &&
            (kunci.isEmpty() || listOf(p.judul, p.detail, p.klien).any { it.contains(kunci, ignoreCase = true) })
    }
}

/** Potong [teks] agar panjangnya paling banyak [maks] karakter; yang terpotong diakhiri "…". */
fun batasiTeks(teks: String, maks: Int): String = when {
    teks.length <= maks -> teks
    maks <= 0 -> ""
    else -> teks.take(maks - 1) + "…"
}
