/*
 * Maps update4j callbacks onto StateUnduhanUpdate. Starting the check marks the checking phase,
 * starting downloads sets phase MENGELOM at 0 percent, the per-file callbacks show the name and
 * bytes done, and overall progress sets the percent. failed raises the shared gagal flag, which
 * the creator passes in as a Ref, and stop marks completion only while that flag is still false.
 */
package snr.keikopos

import java.nio.file.Path
import kotlin.jvm.internal.Ref
import org.update4j.FileMetadata
import org.update4j.service.UpdateHandler
import snr.keikopos.global.FaseUnduhan

/**
 * Handler update yang mencatat error (termasuk sharing-violation) sebagai
 * alasan gagal di UI dan log. [gagal] diatur saat update gagal, supaya
 * [stop] tidak menandai `selesai`.
 */
internal class UnduhUpdateHandler(
    private val gagal: Ref.BooleanRef,
    private val installDir: Path,
) : UpdateHandler {
    override fun startCheckUpdates() {
        // Fase scan dimulai
        StateUnduhanUpdate.memeriksa()
    }

    override fun startDownloads() {
        StateUnduhanUpdate.fase.value = FaseUnduhan.MENGELOM
        StateUnduhanUpdate.persen.value = 0
    }

    override fun startDownloadFile(berkas: FileMetadata) {
        StateUnduhanUpdate.namaBerkas.value = berkas.path.fileName.toString()
        StateUnduhanUpdate.detailBerkas.value = ukuranTerbaca(berkas.size)
    }

    override fun updateDownloadFileProgress(berkas: FileMetadata, frac: Float) {
        // A 2,000,000-byte file at frac 0.5 shows 1,000,000; coerceIn stops float overshoot from
        // going past the file size.
        val terjumlah = (berkas.size * frac).toLong().coerceIn(0, berkas.size)
        StateUnduhanUpdate.detailBerkas.value = "${ukuranTerbaca(terjumlah)} dari ${ukuranTerbaca(berkas.size)}"
    }

    override fun updateDownloadProgress(frac: Float) {
        val p = persenDariPecahan(frac)
        StateUnduhanUpdate.fase.value = FaseUnduhan.MENGELOM
        StateUnduhanUpdate.persen.value = p
    }

    override fun doneDownloadFile(berkas: FileMetadata, tujuan: Path) {}

    override fun failed(t: Throwable) {
        gagal.element = true
        val pesan = if (adalahSharingViolation(t)) pesanBerkasTerkunci(berkasNativeTerkunci(installDir))
        else "Gagal mengunduh update: ${t.message}"
        println("update gagal: $pesan")
        // Logging errors are swallowed so the UI state is still set to failed.
        try { log("update gagal: $pesan") } catch (_: Exception) {}
        StateUnduhanUpdate.gagal(pesan)
    }

    override fun stop() {
        if (!gagal.element) StateUnduhanUpdate.selesai()  // bedakan sukses vs gagal
    }
}
