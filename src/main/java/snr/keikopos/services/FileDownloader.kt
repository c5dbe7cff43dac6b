package snr.keikopos.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Implementations are supplied per platform; headers default to none.
 */
interface FileDownloader {
    fun downloadFile(url: String, fileName: String, headers: Map<String, String> = emptyMap())
    fun openLocalFile(path: String)
}

@Composable
actual fun rememberFileDownloader(): FileDownloader {
    val scope = rememberCoroutineScope()
    // The downloader is created once per composition and keeps the scope, so downloads launched
    // from it are cancelled when this composable leaves.
    val downloader = remember { JvmFileDownloader(scope) }
    return downloader
}
