package snr.sollero.global.render

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import snr.sollero.RenderGuard

/**
 * Membaca pilihan dari berkas di folder pemasangan.
 */
fun bacaJalurRender(): String = bacaJalurRenderDari(folderPemasangan())

/**
 * Sama seperti [bacaJalurRender], tapi dari folder yang diberikan. Bila isi berkas tak
 * menghasilkan mode, dipakai [JalurRender.AUTO].
 */
fun bacaJalurRenderDari(dir: Path): String {
    // A missing or unreadable file becomes null here rather than throwing. If the parser yields no
    // mode, reading falls back to AUTO, while dariNilai falls back to SOFTWARE.
    val isi = runCatching { Files.readString(dir.resolve(RenderGuard.berkasPilihanMode())) }.getOrNull()
    return RenderGuard.modeDariIsiBerkas(isi) ?: JalurRender.AUTO.nilai
}

/**
 * Menyimpan pilihan ke folder pemasangan. false = gagal menulis berkas.
 */
fun tulisJalurRender(nilai: String): Boolean = tulisJalurRenderKe(folderPemasangan(), nilai)

/** Sama seperti [tulisJalurRender], tapi ke folder yang diberikan. */
fun tulisJalurRenderKe(dir: Path, nilai: String): Boolean {
    // Normalising before writing means the file holds only a known value. Unrecognised input is
    // stored as "software".
    val baku = JalurRender.dariNilai(nilai)
    // A failure in createDirectories or writeString becomes false rather than an exception.
    return runCatching {
        Files.createDirectories(dir)
        val isi = buildString {
            appendLine("# Jalur render komputer ini — dibaca SEBELUM aplikasi menggambar.")
            appendLine("# Pilihan: ${JalurRender.entries.joinToString(" | ") { it.nilai }}")
            appendLine("# Diubah dari Pengaturan > Tampilan. Hapus berkas ini untuk kembali Otomatis.")
            // The chosen value goes on the last line, after the "#" comment lines.
            appendLine(baku.nilai)
        }
        Files.writeString(dir.resolve(RenderGuard.berkasPilihanMode()), isi)
    }.isSuccess
}

/** Folder pemasangan = folder kerja aplikasi (`user.dir`), atau "." bila tidak ada. */
private fun folderPemasangan(): Path =
    Paths.get(System.getProperty("user.dir") ?: ".")
