package snr.keikopos.services

import androidx.compose.runtime.Composable

/**
 * Implementations are supplied per platform; headers default to none.
 */
interface FileDownloader {
    fun downloadFile(url: String, fileName: String, headers: Map<String, String> = emptyMap())
    fun openLocalFile(path: String)
}

/** Pengunduh/pembuka berkas milik platform, diingat per komposisi. */
@Composable
expect fun rememberFileDownloader(): FileDownloader
