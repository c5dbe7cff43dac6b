/*
 * Builds the text pieces for the Windows autostart shortcut: the Startup `.lnk` path derived from
 * `APPDATA`, the choice of a target `.exe` among candidate paths, and PowerShell scripts that
 * create or delete that shortcut through WScript.Shell. Nothing here runs a process.
 */
@file:JvmName("PintasanMonitorKt")

package snr.keikopos.monitor

import java.io.File

const val NAMA_BERKAS_PINTASAN_MONITOR = "SolleRo Monitor.lnk"

const val ARGUMEN_MONITOR = "--monitor"

/** Kandidat nama berkas yang TIDAK boleh menjadi target pintasan autostart. */
val EXE_TERLARANG_PINTASAN = setOf("java.exe", "javaw.exe", "jshell.exe")

fun namaBerkasPintasan(): String = NAMA_BERKAS_PINTASAN_MONITOR

fun argumenMonitor(): String = ARGUMEN_MONITOR

/** Memilih target valid: berakhiran `.exe` dan bukan runtime terlarang (mis. gradlew.bat tidak termilih). */
fun pilihTargetExe(kandidat: List<String>): String? =
    kandidat.firstNotNullOfOrNull { mentah ->
        val bersih = mentah.trim()
        // A blank candidate yields null, so the search moves on; the first candidate that passes
        // wins, making list order the priority.
        if (bersih.isEmpty()) return@firstNotNullOfOrNull null
        val nama = File(bersih).name.lowercase()
        // Only the lowercased file name is checked, so `C:\jdk\bin\JavaW.EXE` is rejected,
        // `SolleRo.exe` passes and `gradlew.bat` gives null.
        if (nama.endsWith(".exe") && nama !in EXE_TERLARANG_PINTASAN) bersih else null
    }

/** Bentuk jalur pintasan Startup dari nilai `APPDATA`; memakai jenis pemisah yang sama dengan `APPDATA` (`\` atau `/`). */
fun jalurPintasan(env: Map<String, String>): String? {
    val appData = env["APPDATA"]?.trim().orEmpty()
    if (appData.isEmpty()) return null
    // One `/` anywhere in `APPDATA` makes every appended segment use `/`.
    val pemisah = if ('/' in appData) '/' else '\\'
    return buildString {
        append(appData)
        append(pemisah).append("Microsoft")
        append(pemisah).append("Windows")
        append(pemisah).append("Start Menu")
        append(pemisah).append("Programs")
        append(pemisah).append("Startup")
        append(pemisah).append(NAMA_BERKAS_PINTASAN_MONITOR)
    }
}

fun isiSkripPasang(exe: String, lnk: String, ikon: String?, kerjaDir: String): String = buildString {
    // 'Stop' makes any error end the script with a nonzero code instead of reaching `exit 0`.
    appendLine("\$ErrorActionPreference = 'Stop'")
    appendLine("\$lnk = ${kutipPowerShell(lnk)}")
    appendLine("\$exe = ${kutipPowerShell(exe)}")
    appendLine("\$kerja = ${kutipPowerShell(kerjaDir)}")
    appendLine("\$folder = Split-Path -Path \$lnk -Parent")
    // Creates the Startup folder when missing, since saving the shortcut needs it.
    appendLine("if (-not (Test-Path -LiteralPath \$folder)) { New-Item -ItemType Directory -Path \$folder -Force | Out-Null }")
    appendLine("\$s = (New-Object -ComObject WScript.Shell).CreateShortcut(\$lnk)")
    appendLine("\$s.TargetPath = \$exe")
    appendLine("\$s.Arguments = ${kutipPowerShell(argumenMonitor())}")
    appendLine("\$s.WorkingDirectory = \$kerja")
    if (!ikon.isNullOrBlank()) {
        appendLine("\$ikon = ${kutipPowerShell(ikon)}")
        // The `,0` suffix picks the first icon in the file; the icon is set only if the file
        // exists when the script runs.
        appendLine("if (Test-Path -LiteralPath \$ikon) { \$s.IconLocation = \$ikon + ',0' }")
    }
    appendLine("\$s.Save()")
    appendLine("exit 0")
}

fun isiSkripLepas(lnk: String): String = buildString {
    appendLine("\$ErrorActionPreference = 'Stop'")
    appendLine("\$lnk = ${kutipPowerShell(lnk)}")
    // A missing shortcut still ends with exit 0.
    appendLine("if (Test-Path -LiteralPath \$lnk) { Remove-Item -LiteralPath \$lnk -Force }")
    appendLine("exit 0")
}

/**
 * Single-quoted PowerShell strings do not expand variables; inner quotes are doubled, so `it's`
 * becomes `'it''s'`.
 */
private fun kutipPowerShell(teks: String): String = "'" + teks.replace("'", "''") + "'"
