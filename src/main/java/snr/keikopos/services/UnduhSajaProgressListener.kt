package snr.keikopos.services

import io.ktor.client.content.ProgressListener

/** Adapter [ProgressListener] → callback (bytesTerunduh, contentLength; -1 bila tak diketahui). */
internal class UnduhSajaProgressListener(
    private val onUnduh: (Long, Long) -> Unit
) : ProgressListener {
    /**
     * bytesSentTotal is the received byte count here; a null length is mapped to -1 to mean
     * unknown.
     */
    override suspend fun onProgress(bytesSentTotal: Long, contentLength: Long?) {
        onUnduh(bytesSentTotal, contentLength ?: -1L)
    }
}
