package snr.keikopos.desktop

import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * Jalankan [skrip] di PowerShell Windows (tanpa profil, non-interaktif) dan tunggu paling lama
 * [batasDetik] detik. Kembali kode keluar dan gabungan stdout/stderr yang dipangkas; proses yang
 * melewati batas dihentikan dengan kode -1.
 */
fun jalankanPowerShell(skrip: String, batasDetik: Long = 30): Pair<Int, String> {
    // -EncodedCommand takes UTF-16LE Base64, so quotes and newlines in the script need no escaping.
    val terkode = Base64.getEncoder().encodeToString(skrip.toByteArray(Charsets.UTF_16LE))
    val proses = ProcessBuilder(
        "powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass", "-EncodedCommand", terkode,
    ).redirectErrorStream(true).start()
    val keluaran = StringBuilder()
    val pembaca = Thread { runCatching { keluaran.append(proses.inputStream.bufferedReader().readText()) } }.apply { start() }
    if (!proses.waitFor(batasDetik, TimeUnit.SECONDS)) {
        proses.destroyForcibly()
        pembaca.join(1_000)
        return -1 to "batas waktu $batasDetik dtk habis"
    }
    pembaca.join(1_000)
    return proses.exitValue() to keluaran.toString().trim()
}
