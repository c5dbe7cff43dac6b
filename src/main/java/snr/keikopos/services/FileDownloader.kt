package snr.keikopos.services

/**
 * Implementations are supplied per platform; headers default to none.
 */
interface FileDownloader {
    fun downloadFile(url: String, fileName: String, headers: Map<String, String> = emptyMap())
    fun openLocalFile(path: String)
}
