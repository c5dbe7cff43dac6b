package snr.keikopos.feature.akuntansi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * View model layar yang dibuat sesudah komposisi diterapkan (null pada bingkai pertama).
 * View model akuntansi memuat data di latar sejak `init`; bila dibuat di dalam komposisi, state-nya
 * lahir di snapshot yang belum diterapkan sehingga tulisan dari thread latar tidak pernah terlihat.
 */
@Composable
internal fun <T : Any> rememberViewModelLayar(key: Any?, dispose: (T) -> Unit = {}, buat: () -> T): T? {
    var vm by remember(key) { mutableStateOf<T?>(null) }
    LaunchedEffect(key) { vm = buat() }
    DisposableEffect(key) { onDispose { vm?.let(dispose) } }
    return vm
}
