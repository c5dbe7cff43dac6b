/*
 * Shows a sheet listing saved sales orders in manage mode, where the user can open a row in the SO
 * editor, faktur it, or start a new order. Picking a row or its faktur action goes through
 * requestAction, which runs the action at once through runAction, or stores the action and row in
 * pendingAction when the cart holds items. A stored action shows a confirmation dialog: confirming
 * clears the stored action and runs it, and dismissing only clears it. Every completed action and
 * a new order end with onClose.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.LocalHeaderSection

/**
 * currentOrderNo may be null; the list gets it through orEmpty, and the dialog compares it against
 * the picked row's number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesOrderHistoryPanel(
    onClose: () -> Unit,
    onOpenOrder: (String) -> Unit,
    onNewOrder: () -> Unit,
    currentOrderNo: String? = "",
    cartHasItems: Boolean = false,
    onFakturOrder: ((String) -> Unit)? = null
) {
    // Open/faktur action waiting for confirmation: when the cart has items,
    // opening or fakturing a saved SO replaces them. The enum records which
    // action was chosen; the order carries the row.
    var pendingAction by remember { mutableStateOf<Pair<SoHistoryAction, JualOrderHeadEntity>?>(null) }

    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)


    // Visibility is fixed to true, so the caller shows or hides the panel by composing it or not;
    // any dismiss gesture goes to onClose.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onClose,
        sheetState = sheetState,
        widthFraction = 0.9f,
        heightFraction = 0.70f
    ) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // Local header with title and close action.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = CommonUiDimens.spacingMd,
                        top = CommonUiDimens.spacingMd,
                        end = CommonUiDimens.spacingMd
                    )
            ) {
                LocalHeaderSection(
                    title = "Riwayat Sales Order",
                    subtitle = "Ketuk baris untuk membukanya di editor SO — Fakturkan hanya untuk SO OPEN",
                    onBack = onClose
                )
            }

            // Both row callbacks read cartHasItems as it was at this composition. When the caller
            // gives no onFakturOrder, the list gets null as its faktur handler, so FAKTUR can only
            // be requested when a faktur callback exists.
            SalesOrderListView(
                mode = SalesOrderListMode.MANAGE,
                onPickOrder = { order ->
                    requestAction(cartHasItems, { pendingAction = it }, onOpenOrder, onClose, onFakturOrder,
                        SoHistoryAction.OPEN, order)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                onFakturOrder = if (onFakturOrder != null) {
                    { order ->
                        requestAction(cartHasItems, { pendingAction = it }, onOpenOrder, onClose, onFakturOrder,
                            SoHistoryAction.FAKTUR, order)
                    }
                } else null,
                onNewOrder = {
                    onNewOrder()
                    onClose()
                },
                currentOrderNo = currentOrderNo.orEmpty(),
                contentPadding = PaddingValues(
                    start = CommonUiDimens.spacingMd,
                    end = CommonUiDimens.spacingMd,
                    bottom = CommonUiDimens.spacingMd
                ),
                emptyMessage = "Tidak ada Sales Order pada filter ini. Tekan SO BARU untuk membuat pesanan baru."
            )
        }
    }


    // The dialog is composed next to the sheet for as long as an action is waiting, and the Pair
    // is destructured into the action and its row.
    pendingAction?.let { (action, order) ->
        val actionLabel = when (action) {
            SoHistoryAction.OPEN -> "Membuka"
            SoHistoryAction.FAKTUR -> "Membuat faktur dari"
        }
        // The warning is appended only when the waiting row's number equals currentOrderNo,
        // meaning that order is already loaded in the editor. A null currentOrderNo never matches.
        val editorHint = if (order.noOrder == currentOrderNo) {
            " Dokumen ini sedang dibuka di editor — perubahan yang belum disimpan akan hilang."
        } else ""
        CustomDialog(
            title = "Ganti isi dokumen?",
            message = "$actionLabel Sales Order ${order.noOrder} menggantikan item yang ada di editor sekarang.$editorHint",
            confirmText = "Ya, Lanjutkan",
            dismissText = "Batal",
            type = DialogType.QUESTION,
            onConfirm = {
                pendingAction = null
                runAction(onOpenOrder, onClose, onFakturOrder, action, order)
            },
            onDismiss = { pendingAction = null }
        )
    }
}

/** Runs [action] on [order], then closes the panel. */
private fun runAction(
    onOpenOrder: (String) -> Unit,
    onClose: () -> Unit,
    onFakturOrder: ((String) -> Unit)?,
    action: SoHistoryAction,
    order: JualOrderHeadEntity
) {
    when (action) {
        SoHistoryAction.OPEN -> { onOpenOrder(order.noOrder); onClose() }
        // The safe call only matters for a null callback, and that case cannot reach FAKTUR here,
        // so the panel still closes either way.
        SoHistoryAction.FAKTUR -> { onFakturOrder?.invoke(order.noOrder); onClose() }
    }
}

/** Run [runAction] now, or stage it behind the cart-replace confirm when the cart has items. */
private fun requestAction(
    cartHasItems: Boolean,
    onPendingChange: (Pair<SoHistoryAction, JualOrderHeadEntity>?) -> Unit,
    onOpenOrder: (String) -> Unit,
    onClose: () -> Unit,
    onFakturOrder: ((String) -> Unit)?,
    action: SoHistoryAction,
    order: JualOrderHeadEntity
) {
    // With items in the cart, tapping a row only stores (OPEN, row), and nothing else happens
    // until the dialog is answered. With an empty cart, onOpenOrder gets the row's number and the
    // panel closes at once.
    if (cartHasItems) onPendingChange(action to order)
    else runAction(onOpenOrder, onClose, onFakturOrder, action, order)
}
