package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomDateInput
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.ErpSearchField

// Search and filter bar of the sales order list.
@Composable
private fun SalesOrderFilterBarErp(
    search: String, onSearchChange: (String) -> Unit,
    statusFilter: String, onStatusChange: (String) -> Unit,
    fromDate: String, onFromDateChange: (String) -> Unit,
    toDate: String, onToDateChange: (String) -> Unit,
    hariIni: String, onNewOrder: (() -> Unit)?, onReload: () -> Unit
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ErpSearchField(
                value = search,
                onValueChange = onSearchChange,
                placeholder = "Cari No. SO / Pelanggan / Salesman...",
                modifier = Modifier.weight(1f),
                onClear = { onSearchChange("") }
            )

            // The status strings are passed unchanged to onStatusChange, and the active one is
            // matched by exact equality. A filter value outside these three leaves no button
            // highlighted.
            listOf("OPEN", "TERKIRIM", "Semua").forEach { opsi ->
                val aktif = statusFilter == opsi
                ErpButton(
                    text = opsi,
                    onClick = { onStatusChange(opsi) },
                    variant = if (aktif) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY,
                    fullWidth = true
                )
            }

            ErpIconButton(
                icon = Icons.Default.Refresh,
                contentDescription = "Muat ulang daftar Sales Order",
                onClick = onReload,
                variant = ErpButtonVariant.SECONDARY,
                tooltip = "Muat ulang daftar Sales Order"
            )

            // The new-order button only shows when a handler is given. Passing null hides it
            // rather than showing a button that does nothing.
            if (onNewOrder != null) {
                ErpButton(
                    text = "SO Baru",
                    onClick = onNewOrder,
                    variant = ErpButtonVariant.PRIMARY,
                    icon = Icons.Default.Add,
                    fullWidth = true
                )
            }
        }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Equal weights make the two date fields share the space left after the fixed-size
            // buttons.
            Box(Modifier.weight(1f)) {
                CustomDateInput(
                    value = fromDate,
                    onValueChange = onFromDateChange,
                    label = "Dari Tanggal"
                )
            }
            Box(Modifier.weight(1f)) {
                CustomDateInput(
                    value = toDate,
                    onValueChange = onToDateChange,
                    label = "Sampai Tanggal"
                )
            }
            // Both ends are set to hariIni, so the range covers that single day. The two callbacks
            // fire one after the other, so a handler that reloads on each change runs twice.
            ErpOutlinedButton(
                text = "Hari Ini",
                onClick = { onFromDateChange(hariIni); onToDateChange(hariIni) },
                fullWidth = true
            )
            // The "all dates" shortcut widens the range to fixed bounds instead of clearing it, so
            // both dates stay non-empty. Any order dated outside 2000-01-01..2999-12-31 is still
            // excluded.
            ErpOutlinedButton(
                text = "Semua Tanggal",
                onClick = { onFromDateChange("2000-01-01"); onToDateChange("2999-12-31") },
                fullWidth = true
            )
        }
    }
}
