/*
 * Shows the item search (CariBarang) inside a responsive sheet and forwards every option and
 * callback to it unchanged, except single selection. The sheet uses the shared isWideScreen flag
 * and dialogWidth fraction unless forceBottomSheet overrides the flag.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.v_BarangModel

/**
 * Modal wrapper untuk mencari barang.
 * Menggunakan komponen CariBarang.
 */
@Composable
fun FindBarangModal(
    visible: Boolean,
    currentLokasi: String? = "",
    onClose: () -> Unit,
    onSelect: (v_BarangModel) -> Unit,
    showHpp: Boolean = false,
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,
    showHargaInput: Boolean = false,
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Double, Double>>) -> Unit)? = null,
    initialSearch: String? = "",
    excludeTipeProduk: List<String>? = emptyList(),
    forceBottomSheet: Boolean = false,
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false
) {
    // Returning before any composition means the sheet state is forgotten while hidden and starts
    // fresh, fully expanded, on each reopen; below this point isVisible is always true.
    if (!visible) return

    // When forceBottomSheet is true the sheet is shown as a bottom sheet even on wide screens.
    CommonResponsiveSheet(
        isVisible = visible,
        onDismiss = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isWideScreen = if (forceBottomSheet) false else isWideScreen,
        widthFraction = dialogWidth,
    ) {
        // Single selection runs the caller's onSelect before onClose, so the chosen item is
        // handled before the sheet closes; the multi-select callbacks are passed without onClose,
        // so they do not close it here.
        CariBarang(
            showHpp = showHpp,
            excludeTipeProduk = excludeTipeProduk,
            currentLokasi = currentLokasi,
            initialSearch = initialSearch,
            onClose = onClose,
            onSelect = { barang ->
                onSelect(barang)
                onClose()
            },
            multiSelect = multiSelect,
            onMultiSelect = onMultiSelect,
            showHargaInput = showHargaInput,
            onMultiSelectWithHarga = onMultiSelectWithHarga,
            flexiblePrice = flexiblePrice,
            manualPrice = manualPrice
        )
    }
}
