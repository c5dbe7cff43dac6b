/*
 * Hosts PembelianScreen as a full-screen Voyager screen over the shared gradient background, and
 * pops itself off the navigator stack when closed.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PembelianFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless this screen is shown inside a Voyager Navigator.
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            PembelianScreen(onClose = { nav.pop() })
        }
    }}
