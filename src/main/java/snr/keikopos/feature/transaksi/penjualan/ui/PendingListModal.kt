/*
 * Shows the pending (unfinished) sales transactions in a responsive sheet, with a header above a
 * reused sales history list. Every filter, search, date and expansion value is hoisted: the caller
 * owns the state, and this function passes each value and its change callback straight into
 * PenjualanHistoryList. Closing the sheet, the header's back action and the list's close action
 * all go to the same onClose.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel

/**
 * Most filter parameters are nullable with empty defaults, so a caller can pass only the list and
 * its callbacks, and the history list receives the values unchanged.
 */
@Composable
fun PendingListModal(
    visible: Boolean,
    pendingList: List<JualHeadModel>,
    onSelect: (Int) -> Unit,
    onClose: () -> Unit,
    onDelete: ((Int) -> Unit)? = null,
    expandedDetails: Map<String, List<JualDetailModel>>? = emptyMap(),
    onExpand: ((String) -> Unit)? = {},
    isServer: Boolean = false,
    selectedDate: String? = "",
    dateOptions: List<String>? = emptyList(),
    onDateChange: ((String) -> Unit)? = {},
    startDate: String? = "",
    endDate: String? = "",
    onStartDateChange: ((String) -> Unit)? = {},
    onEndDateChange: ((String) -> Unit)? = {},
    searchQuery: String? = "",
    onSearchQueryChange: ((String) -> Unit)? = {},
    searchCategory: String? = "",
    onSearchCategoryChange: ((String) -> Unit)? = {},
    searchCategories: List<String>? = emptyList()
) {
    // Returning before remember means the sheet state leaves composition while hidden, so every
    // reopen starts with a fresh sheet state.
    if (!visible) return
    // Skipping the partial state makes the sheet open straight to full height, with no half-height
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Visibility is already decided by the early return, so the sheet is always told it is visible
    // here.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onClose,
        sheetState = sheetState,
        isWideScreen = isWideScreen,
        widthFraction = dialogWidth
    ) {
        // The bounded full height gives the weighted list below a fixed space to fill.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(16.dp)) {
            // Header seragam
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                LocalHeaderSection(
                    title = "Daftar Pending",
                    subtitle = "Daftar transaksi yang masih pending/belum selesai diproses",
                    onBack = onClose
                )

            }
            // Inside the fixed-height column, the list's weight(1f) gives it whatever height the
            // header and divider leave.
            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
            // List utama fleksibel
            PenjualanHistoryList(
                transactions = pendingList,
                onShowDetail = onSelect,
                onClose = onClose,
                modifier = Modifier.weight(1f),
                onEditPending = onSelect,
                onDelete = onDelete,
                isServerNode = isServer,
                selectedDate = selectedDate,
                dateOptions = dateOptions,
                onDateChange = onDateChange,
                startDate = startDate,
                endDate = endDate,
                onStartDateChange = onStartDateChange,
                onEndDateChange = onEndDateChange,
                searchQuery = searchQuery,
                onSearchQueryChange = onSearchQueryChange,
                searchCategory = searchCategory,
                onSearchCategoryChange = onSearchCategoryChange,
                searchCategories = searchCategories,
                expandedDetails = expandedDetails,
                onExpand = onExpand
            )
        }
    }
}
