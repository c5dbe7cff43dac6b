/*
 * Lets the user pick a not-yet-invoiced sales order and load it into the cart, asking for
 * confirmation first when the cart already holds items. SalesOrderFakturFlow owns the pendingOrder
 * state and wraps SalesOrderPickerModal. A pick either loads the order at once or stores its
 * number in pendingOrder, which hides the picker and shows a three-button dialog instead. The
 * picker reports a pick by calling onSelect and then onClose, and onClose dismisses the flow only
 * while nothing is pending, which is what keeps the dialog open.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.LocalHeaderSection

/** Pilih SO, lalu minta konfirmasi bila keranjang sudah berisi item sebelum memuatnya. */
@Composable
fun SalesOrderFakturFlow(
    visible: Boolean,
    cartHasItems: Boolean,
    onDismiss: () -> Unit,
    onLoadOrder: (String) -> Unit,
    forceBottomSheet: Boolean = false
) {
    // Holds the order number awaiting confirmation; while it is non-null the dialog replaces the
    // picker, so only one of the two is shown.
    var pendingOrder by remember { mutableStateOf<String?>(null) }

    // Clearing it when hidden makes a reopened flow start at the list rather than at an old
    // dialog.
    LaunchedEffect(visible) {
        if (!visible) pendingOrder = null
    }

    SalesOrderPickerModal(
        visible = visible && pendingOrder == null,
        onSelect = { noOrder ->
            if (cartHasItems) {
                pendingOrder = noOrder
            } else {
                // With an empty cart the order loads directly; the picker's following onClose then
                // finds nothing pending and calls onDismiss.
                onLoadOrder(noOrder)
            }
        },
        onClose = {
            if (pendingOrder == null) onDismiss()
        },
        forceBottomSheet = forceBottomSheet
    )

    // Back only clears the pending number, which makes the picker visible again; Tutup clears it
    // and also dismisses the whole flow.
    pendingOrder?.let { noOrder ->
        CustomDialog(
            title = "Ganti isi keranjang?",
            message =
                "Keranjang sudah berisi item. Item dari Sales Order $noOrder akan " +
                "MENGGANTIKAN isi keranjang saat ini.",
            onConfirm = {
                pendingOrder = null
                onLoadOrder(noOrder)
            },
            onBack = { pendingOrder = null },
            onDismiss = {
                pendingOrder = null
                onDismiss()
            },
            confirmText = "Ya, Muat SO",
            backText = "Kembali ke daftar",
            dismissText = "Tutup",
            buttonCount = 3,
            type = DialogType.QUESTION
        )
    }
}

/** Pilih sales order yang belum difakturkan untuk dimuat ke keranjang. */
@Composable
fun SalesOrderPickerModal(
    visible: Boolean,
    onSelect: (String) -> Unit,
    onClose: () -> Unit,
    forceBottomSheet: Boolean = false
) {
    // The early return drops the sheet state from composition, so each opening remembers a fresh
    // one.
    if (!visible) return

    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // forceBottomSheet overrides the screen-width check, so the bottom-sheet form is kept even on
    // wide screens.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onClose,
        sheetState = sheetState,
        isWideScreen = !forceBottomSheet && CommonUiDimens.isWideScreen(),
        // As a dialog (wide screen) the list's one-line filter bar needs most of the window's width.
        widthFraction = 0.9f,
        heightFraction = 0.6f
    ) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = CommonUiDimens.spacingMd,
                        end = CommonUiDimens.spacingMd,
                        top = CommonUiDimens.spacingMd
                    )
            ) {
                LocalHeaderSection(
                    title = "Pilih Sales Order",
                    subtitle = "SO yang belum difakturkan — item & harga pesanan dimuat ke keranjang",
                    onBack = onClose
                )
            }

            // onSelect must run before onClose: reversed, onClose would find nothing pending and
            // dismiss the flow before the confirmation could show. weight(1f) gives the list all
            // the height left below the header.
            SalesOrderListView(
                mode = SalesOrderListMode.PICK_OPEN,
                onPickOrder = { order ->
                    onSelect(order.noOrder)
                    onClose()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(
                    start = CommonUiDimens.spacingMd,
                    end = CommonUiDimens.spacingMd,
                    bottom = CommonUiDimens.spacingMd
                )
            )
        }
    }
}
