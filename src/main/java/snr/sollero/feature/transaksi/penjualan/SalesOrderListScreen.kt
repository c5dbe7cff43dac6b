/*
 * Shows the sales order list in MANAGE mode inside a scaffold whose top bar calls onBack. Tapping
 * an order pushes that order's detail screen. The detail screen gets an invoicing callback only
 * when the order is OPEN and has no noTrx; otherwise it gets null. The create-sale action pushes
 * the sale-from-order screen directly. Every push chooses the Android or non-Android binding
 * through CommonUiDimens.isAndroid(), and both actions do nothing when there is no navigator.
 */
package snr.sollero.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.sollero.feature.transaksi.penjualan.ui.SalesOrderListMode
import snr.sollero.feature.transaksi.penjualan.ui.SalesOrderListView
import snr.sollero.feature.transaksi.penjualan_android.PenjualanAndroidFromOrderFullScreenBinding
import snr.sollero.feature.transaksi.penjualan_android.SalesOrderAndroidFullScreenBinding
import snr.sollero.global.CommonTopAppBar
import snr.sollero.global.CommonUiDimens

/**
 * Wrapper layar penuh untuk [SalesOrderListView] dengan mode MANAGE.
 * Fakturkan → push ke layar penjualan dari order.
 */
@Composable
fun SalesOrderListScreen(
    onBack: () -> Unit,
    onlyOpenInitially: Boolean = false
) {
    // The navigator is nullable here, so each callback below returns early instead of pushing when
    // no navigator is provided.
    val navigator = LocalNavigator.current
    // On wide screens the list takes 60% of the width, and the Box's TopCenter alignment centres
    // it; otherwise it fills the width.
    val isWide = CommonUiDimens.isWideScreen()
    // The container is transparent so whatever lies behind the scaffold shows through, and pv, the
    // scaffold's inner padding, is applied to the Box so the list starts below the top bar.
    Scaffold(
        topBar = {
            CommonTopAppBar(
                title = "Daftar Sales Order",
                subtitle = "Fakturkan, cetak Surat Pesanan, atau buka dokumen SO",
                onBackClick = onBack
            )
        },
        containerColor = Color.Transparent
    ) { pv ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(pv),
            contentAlignment = Alignment.TopCenter
        ) {
            // onlyOpenInitially only sets the list's starting filter through initialShowOnlyOpen.
            SalesOrderListView(
                mode = SalesOrderListMode.MANAGE,
                onOrderClick = { order ->
                    if (navigator == null) return@SalesOrderListView
                    // Buka layar SO detail. Fakturkan hanya tersedia untuk SO
                    // berstatus OPEN yang belum difakturkan.
                    val canFakturkan = order.status == "OPEN" && order.noTrx == null
                    if (CommonUiDimens.isAndroid()) {
                        // The invoicing lambda captures order.noOrder and pushes the sale screen
                        // on top of the detail screen it was handed to.
                        navigator.push(
                            SalesOrderAndroidFullScreenBinding(
                                noOrder = order.noOrder,
                                onCreateFaktur = if (canFakturkan) {
                                    { navigator.push(PenjualanAndroidFromOrderFullScreenBinding(order.noOrder)) }
                                } else null
                            )
                        )
                    } else {
                        navigator.push(
                            SalesOrderFullScreenBinding(
                                noOrder = order.noOrder,
                                onCreateFaktur = if (canFakturkan) {
                                    { navigator.push(PenjualanFromOrderFullScreenBinding(order.noOrder)) }
                                } else null
                            )
                        )
                    }
                },
                onCreateSale = { order ->
                    if (navigator == null) return@SalesOrderListView
                    if (CommonUiDimens.isAndroid()) {
                        // No status or noTrx check is made on this path, unlike in onOrderClick.
                        navigator.push(PenjualanAndroidFromOrderFullScreenBinding(order.noOrder))
                    } else {
                        navigator.push(PenjualanFromOrderFullScreenBinding(order.noOrder))
                    }
                },
                initialShowOnlyOpen = onlyOpenInitially,
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(if (isWide) 0.6f else 1f)
            )
        }
    }
}
