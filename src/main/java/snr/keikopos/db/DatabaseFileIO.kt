package snr.keikopos.db

import java.io.File

/** Operasi berkas DB (tulis/baca/cadangan/pindah) yang tidak melempar: gagal dilaporkan lewat hasil. */
object DatabaseFileIO {
    fun ada(path: String): Boolean = File(path).exists()

    /** Ukuran berkas dalam byte; -1 bila tidak ada. */
    fun ukuran(path: String): Long = File(path).let { if (it.exists()) it.length() else -1L }

    fun bacaBytes(path: String): ByteArray? = runCatching { File(path).readBytes() }.getOrNull()

    /** Tulis ke berkas sementara lalu ganti nama, supaya berkas lama tidak tertinggal setengah tertulis. */
    fun tulisBytes(path: String, bytes: ByteArray): Boolean = runCatching {
        val tujuan = File(path)
        tujuan.parentFile?.mkdirs()
        val sementara = File(tujuan.parentFile, tujuan.name + ".tmp")
        sementara.writeBytes(bytes)
        if (!sementara.renameTo(tujuan)) {
            sementara.copyTo(tujuan, overwrite = true)
            sementara.delete()
        }
        true
    }.getOrDefault(false)

    /** Salin berkas ke `<path>.<akhiran>`; null bila berkas belum ada atau gagal disalin. */
    fun buatCadangan(path: String, akhiran: String): String? = runCatching {
        val asal = File(path)
        if (!asal.exists()) return null
        val cadangan = File("$path.$akhiran")
        asal.copyTo(cadangan, overwrite = true)
        cadangan.absolutePath
    }.getOrNull()

    fun pindahkan(dari: String, ke: String): Boolean = runCatching { File(dari).renameTo(File(ke)) }.getOrDefault(false)

    fun hapus(path: String): Boolean = runCatching { File(path).delete() }.getOrDefault(false)
}
