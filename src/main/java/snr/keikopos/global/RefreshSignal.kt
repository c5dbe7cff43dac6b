package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Isyarat "data berubah, muat ulang" untuk semua layar yang terbuka. Layar mendengarkannya lewat
 * [LaunchedEffectIsyarat].
 */
object RefreshSignal {
    private val _isyarat = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    internal val isyarat: SharedFlow<Unit> = _isyarat

    /** Mengirim isyarat muat ulang ke semua pendengar yang aktif. */
    suspend fun kirim() {
        _isyarat.emit(Unit)
    }
}

/**
 * Seperti `LaunchedEffect(Unit)`: menjalankan [block] saat layar masuk komposisi, lalu sekali lagi
 * setiap ada [RefreshSignal.kirim]. Selalu memakai [block] terbaru.
 */
@Composable
fun LaunchedEffectIsyarat(block: suspend CoroutineScope.() -> Unit) {
    val blockTerbaru by rememberUpdatedState(block)
    LaunchedEffect(Unit) {
        blockTerbaru()
        RefreshSignal.isyarat.collect { blockTerbaru() }
    }
}
