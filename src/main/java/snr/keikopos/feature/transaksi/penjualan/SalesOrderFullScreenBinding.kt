/*
 * Hosts SalesOrderScreen as a Voyager screen on a gradient background, forwarding orderNo and
 * onCreateFaktur and popping the navigator on back.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class SalesOrderFullScreenBinding(
    private val orderNo: String? = null,
    @Transient private val onCreateFaktur: (() -> Unit)? = null,
) : Screen {

    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            SalesOrderScreen(
                onBack = remember(nav) { { nav.pop() } },
                orderNo = orderNo,
                onCreateFaktur = onCreateFaktur
            )
        }
    }
}
