package snr.keikopos.services

import io.ktor.client.content.ProgressListener

/** Adapter [ProgressListener] → callback (bytesReceivedTotal, contentLength; -1 bila tak diketahui). */
internal class UnduhDanGantiProgressListener(
    private val onUnduh: (Long, Long) -> Unit
) : ProgressListener {
    /**
     * Despite its name, bytesSentTotal carries the bytes received when this listener is used for a
     * download.
     */
    override suspend fun onProgress(bytesSentTotal: Long, contentLength: Long?) {
        onUnduh(bytesSentTotal, contentLength ?: -1L)
    }
}
