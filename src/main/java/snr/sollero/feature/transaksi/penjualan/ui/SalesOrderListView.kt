/*
 * Renders the filter and action panel for a Sales Order list. Each control reads from and writes
 * to a MutableState holder passed in by the caller, so every edit lands in state the caller owns
 * and can react to. The top block picks one of three layouts: pickOnly wins over isWide, and only
 * the non-pick layouts show the status dropdown. Below it come a row of two date inputs and a row
 * of action buttons. Reloading is signalled only by bumping the reloadKey counter.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomDateInput
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomIconButton
import snr.sollero.global.CustomOutlinedButton
import snr.sollero.global.CustomOutlinedTextField
import snr.sollero.global.RiwayatSortControl

/**
 * Bagian filter daftar Sales Order: cari dokumen/pelanggan, filter status, pengurutan,
 * periode tanggal, serta tombol aksi (SO baru, periode, muat ulang).
 *
 * Responsif: saat [isWide], cari + status + pengurutan dipadatkan jadi satu baris.
 *
 * [pickOnly]: mode pemilih dokumen — dropdown status serta tombol HANYA OPEN/SEMUA
 * disembunyikan; cukup cari dokumen/pelanggan, urutkan, dan atur periode.
 */
@Composable
private fun SalesOrderListViewContent(
    pickOnly: Boolean,
    isWide: Boolean,
    search: androidx.compose.runtime.MutableState<String>,
    urut: androidx.compose.runtime.MutableState<String>,
    urutNaik: androidx.compose.runtime.MutableState<Boolean>,
    statusFilter: androidx.compose.runtime.MutableState<String>,
    fromDate: androidx.compose.runtime.MutableState<String>,
    toDate: androidx.compose.runtime.MutableState<String>,
    onNewOrder: (() -> Unit)?,
    hariIni: String,
    reloadKey: androidx.compose.runtime.MutableState<Int>,
) {
            // Children stack in a fixed order: the search, status and sort block, then the date
            // row, then the action row, with spacingSm between each.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            ) {
                // The search field is defined once so that all three layouts bind the same search
                // state and differ only in the modifier they pass. For example, the wide row
                // passes weight(1f), which is only available inside RowScope, while the stacked
                // layouts pass fillMaxWidth.
                val searchField: @Composable (Modifier) -> Unit = { fieldModifier ->
                    CustomOutlinedTextField(
                        value = search.value,
                        onValueChange = { search.value = it },
                        label = "Cari (No. Dokumen / Pelanggan)",
                        modifier = fieldModifier,
                    )
                }
                // Mode pemilih: cari dokumen/pelanggan penuh lebar di baris atas, lalu kontrol
                // pengurutan penuh lebar di baris bawahnya, tanpa filter status. Mode daftar
                // utama memakai tata letak satu baris bila lebar.
                if (pickOnly) {
                    searchField(Modifier.fillMaxWidth())
                    // In this branch nothing writes statusFilter, so it keeps whatever value the
                    // caller gave it. Sort key and direction go to urut and urutNaik exactly as in
                    // the other two layouts.
                    RiwayatSortControl(
                        options = SO_LIST_SORT_OPTIONS,
                        selected = urut.value,
                        onSelectedChange = { urut.value = it },
                        ascending = urutNaik.value,
                        onAscendingChange = { urutNaik.value = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else if (isWide) {
                    // The search field gets whatever width is left after the fixed 200dp status
                    // dropdown and the 240dp sort box. The width the search field gets therefore
                    // depends on how wide the row is.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        searchField(Modifier.weight(1f))
                        // The helper text explains the two status values to the user. The dropdown
                        // edits the same statusFilter state that the HANYA OPEN and SEMUA buttons
                        // overwrite.
                        CustomExposedDropdown(
                            value = statusFilter.value,
                            onValueChange = { statusFilter.value = it },
                            options = SO_LIST_STATUS_OPTIONS,
                            label = "Status",
                            modifier = Modifier.width(200.dp),
                            helperText = "OPEN = belum difakturkan, TERKIRIM = sudah punya faktur",
                        )
                        // The Box caps the sort control at 240dp. The control's own fillMaxWidth
                        // then fills only that box, not the rest of the row.
                        Box(modifier = Modifier.width(240.dp)) {
                            RiwayatSortControl(
                                options = SO_LIST_SORT_OPTIONS,
                                selected = urut.value,
                                onSelectedChange = { urut.value = it },
                                ascending = urutNaik.value,
                                onAscendingChange = { urutNaik.value = it },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                } else {
                    // The narrow layout stacks the same three controls at full width, in the same
                    // order as the wide row.
                    searchField(Modifier.fillMaxWidth())
                    CustomExposedDropdown(
                        value = statusFilter.value,
                        onValueChange = { statusFilter.value = it },
                        options = SO_LIST_STATUS_OPTIONS,
                        label = "Status",
                        modifier = Modifier.fillMaxWidth(),
                        helperText = "OPEN = belum difakturkan, TERKIRIM = sudah punya faktur",
                    )
                    RiwayatSortControl(
                        options = SO_LIST_SORT_OPTIONS,
                        selected = urut.value,
                        onSelectedChange = { urut.value = it },
                        ascending = urutNaik.value,
                        onAscendingChange = { urutNaik.value = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                // Both inputs sit in weight(1f) boxes, so they split the row width equally.
                // Alignment.Top lines up their top edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        // The dates are kept as plain strings. Nothing here checks that fromDate
                        // comes on or before toDate.
                        CustomDateInput(
                            value = fromDate.value,
                            onValueChange = { fromDate.value = it },
                            label = "Dari Tanggal",
                        )
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        CustomDateInput(
                            value = toDate.value,
                            onValueChange = { toDate.value = it },
                            label = "Sampai Tanggal",
                        )
                    }
                }

                // Tindakan + periode + status dalam 1 baris.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Passing null for onNewOrder hides the SO BARU button entirely. Any other
                    // value is used directly as its click handler.
                    if (onNewOrder != null) {
                        CustomOutlinedButton(
                            text = "SO BARU",
                            onClick = onNewOrder,
                            tooltipText = "Mulai dokumen Sales Order baru",
                            compact = true,
                        )
                    }
                    // Mode pemilih menyembunyikan tombol HANYA OPEN/SEMUA, sejalan dengan
                    // dropdown Status yang juga disembunyikan.
                    if (!pickOnly) {
                        // Writes the literal "OPEN" into the same state the dropdown shows. The
                        // dropdown therefore displays the new value on the next recomposition.
                        CustomOutlinedButton(
                            text = "HANYA OPEN",
                            onClick = { statusFilter.value = "OPEN" },
                            compact = true,
                        )
                        // Writes the literal "Semua" into statusFilter, overwriting any choice
                        // made in the dropdown.
                        CustomOutlinedButton(
                            text = "SEMUA",
                            onClick = { statusFilter.value = "Semua" },
                            compact = true,
                        )
                    }
                    // Both ends are set to the caller's hariIni string, which gives a one-day
                    // period. If hariIni were "2024-05-01", both inputs would show "2024-05-01".
                    CustomOutlinedButton(
                        text = "HARI INI",
                        onClick = {
                            fromDate.value = hariIni
                            toDate.value = hariIni
                        },
                        tooltipText = "Kembalikan periode ke hari ini (default)",
                        compact = true,
                    )
                    // Sets a fixed period from "2000-01-01" to "2999-12-31". Any filter on these
                    // bounds sees the widest range this panel can set with one click.
                    CustomOutlinedButton(
                        text = "SEMUA TANGGAL",
                        onClick = {
                            fromDate.value = "2000-01-01"
                            toDate.value = "2999-12-31"
                        },
                        tooltipText = "Tampilkan Sales Order dari semua tanggal",
                        compact = true,
                    )
                    // This empty weighted Box takes up the spare width. That pushes the refresh
                    // icon to the far end of the row.
                    Box(Modifier.weight(1f))
                    // Only the change in the counter matters, not its value. Each click bumps it
                    // by one, for example from 3 to 4, so a caller keyed on reloadKey sees a new
                    // value and can fetch again.
                    CustomIconButton(
                        imageVector = Icons.Default.Refresh,
                        onClick = { reloadKey.value++ },
                        contentDescription = "Muat ulang",
                        tooltipText = "Muat ulang daftar Sales Order",
                        iconSize = 32.dp,
                    )
                }
            }
}
