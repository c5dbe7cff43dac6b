/*
 * Hosts SalesOrderListScreen as a Voyager screen, making back pop the current navigator.
 */
package snr.sollero.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class SalesOrderListFullScreenBinding(
    @Transient private val onlyOpenInitially: Boolean = false
) : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        SalesOrderListScreen(
            onBack = remember(nav) { { nav.pop() } },
            onlyOpenInitially = onlyOpenInitially
        )
    }
}
