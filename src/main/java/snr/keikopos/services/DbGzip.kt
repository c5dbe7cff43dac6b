/*
 * Gzips and un-gzips whole byte arrays in memory.
 */
package snr.keikopos.services

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Kompresi gzip untuk berkas DB yang dikirim/diunduh (header `X-Keiko-Gzip: 1`). */
object DbGzip {
    /**
     * use closes the gzip stream first, writing its trailer before toByteArray reads the buffer.
     */
    fun kompres(data: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(data) } }.toByteArray()

    /**
     * Non-gzip input throws ZipException.
     */
    fun dekompres(data: ByteArray): ByteArray = GZIPInputStream(data.inputStream()).use { it.readBytes() }
}
