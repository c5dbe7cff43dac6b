package snr.sollero.feature.transaksi.penjualan

import snr.sollero.feature.tabs.DocTabs

/**
 * Buka halaman Sales Order di tab dokumen.
 * Return `false` kalau tab dokumen tidak aktif (pemanggil boleh fallback ke navigator biasa).
 */
fun openSalesOrderTab(): Boolean {
    // Return before opening anything so the caller can fall back to regular navigation.
    if (!DocTabs.isEnabled()) return false
    DocTabs.openScreen(
        key = "SalesOrder",
        title = "Sales Order",
        content = @androidx.compose.runtime.Composable {
            snr.sollero.feature.transaksi.penjualan.SalesOrderScreen()
        }
    )
    return true
}

/**
 * Buka halaman Daftar Sales Order di tab dokumen.
 * Return `false` kalau tab dokumen tidak aktif.
 */
fun openSalesOrderListTab(): Boolean {
    if (!DocTabs.isEnabled()) return false
    DocTabs.openScreen(
        key = "DaftarSalesOrder",
        title = "Daftar Sales Order",
        content = @androidx.compose.runtime.Composable {
            // onBack is empty, so the top bar's back click does nothing in a tab.
            snr.sollero.feature.transaksi.penjualan.SalesOrderListScreen(onBack = {})
        }
    )
    return true
}
