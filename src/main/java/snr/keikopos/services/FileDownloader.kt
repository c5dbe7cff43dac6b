/*
 * Provides the platform FileDownloader as a JvmFileDownloader tied to the calling composition's
 * coroutine scope.
 */
package snr.keikopos.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Composable
actual fun rememberFileDownloader(): FileDownloader {
    val scope = rememberCoroutineScope()
    // remember keeps one instance across recompositions, and rememberCoroutineScope cancels its
    // scope when the composition is left.
    return remember { JvmFileDownloader(scope) }
}
