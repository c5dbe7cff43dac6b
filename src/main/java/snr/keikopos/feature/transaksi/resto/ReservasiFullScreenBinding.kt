package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * Binding Screen agar Reservasi bisa dibuka via Voyager navigation.
 * Navigator di-inject langsung via LocalNavigator.
 */
class ReservasiFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails if this screen is shown outside a Voyager Navigator.
        val nav = LocalNavigator.currentOrThrow
        ReservasiScreen(onBack = { nav.pop() })
    }
}
