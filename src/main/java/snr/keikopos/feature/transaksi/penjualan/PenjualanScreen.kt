/*
 * Builds the cashier sales screen over PenjualanViewModel and reuses the same layout for sales
 * orders when the view model is in SO mode. The screen holds only focus requesters, a snackbar and
 * a coroutine scope; everything else is read from viewModel.state, and input flows back as
 * view-model calls. State fields drive side effects: toastMessage is shown then consumed,
 * focusTarget moves keyboard focus, and show flags open the dialogs gathered in DialogPenjualan.
 * Function keys are caught at the root Box before any field sees them, and a shortcut strip offers
 * most of the same actions by click.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.feature.transaksi.penjualan.ui.CartList
import snr.keikopos.feature.transaksi.penjualan.ui.EditItemModal
import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal
import snr.keikopos.feature.transaksi.penjualan.ui.ApplyHistoryDateRangeHandler
import snr.keikopos.feature.transaksi.penjualan.ui.DeleteHistoryHandler
import snr.keikopos.feature.transaksi.penjualan.ui.OnHistoryEndDateChangeHandler
import snr.keikopos.feature.transaksi.penjualan.ui.OnHistoryExpandHandler
import snr.keikopos.feature.transaksi.penjualan.ui.OnHistoryStartDateChangeHandler
import snr.keikopos.feature.transaksi.penjualan.ui.OnTampilkanYangDihapusChangeHandler
import snr.keikopos.feature.transaksi.penjualan.ui.OpenFindBarangInputSectionA
import snr.keikopos.feature.transaksi.penjualan.ui.OpenFindBarangInputSectionB
import snr.keikopos.feature.transaksi.penjualan.ui.PendingListModal
import snr.keikopos.feature.transaksi.penjualan.ui.ReprintHistoryHandler
import snr.keikopos.feature.transaksi.penjualan.ui.UndeleteHistoryHandler
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderFakturFlow
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderHistoryPanel
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderPanel
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanFooterBar
import snr.keikopos.models.JualHeadModel
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanHistoryDesktopGrid
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.sollero.feature.transaksi.penjualan.TransactionInputSection
import snr.keikopos.feature.shared.CariMopulPrice
import snr.keikopos.feature.shared.PilihUnitDialog
import snr.keikopos.feature.shared.PilihVarianDialog
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.CustomOutlinedButton
import snr.sollero.global.PintasanItem
import snr.sollero.global.PintasanStrip
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.util.cocokKata
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber

/**
 * Layar kasir Penjualan: isian kode/barcode (Enter), Qty dan Harga, keranjang, pelanggan, dan
 * pembayaran. Tombol fungsi: F1 Riwayat, F2 Batal, F3 Ubah baris terakhir, F4 Pelanggan, F5 Cari, F7 PPOB, F8 Ambil SO, F9 Daftar
 * Pending, F10 Pending, F12 Bayar. [windowId] melaporkan isi keranjang ke [PenjualanWindowManager].
 */
@Composable
fun PenjualanScreen(
    onBack: () -> Unit,
    viewModel: PenjualanViewModel? = rememberPenjualanViewModel(),
    windowId: Int? = null,
) {
    // A null view model renders nothing.
    viewModel ?: return
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    val scopeLayar = rememberCoroutineScope()
    // One requester per field that focusTarget can point at; fokusSatuan is only handed to the
    // input section.
    val fokusKode = remember { FocusRequester() }
    val fokusQty = remember { FocusRequester() }
    val fokusBayar = remember { FocusRequester() }
    val fokusHarga = remember { FocusRequester() }
    val fokusDisc = remember { FocusRequester() }
    val fokusSatuan = remember { FocusRequester() }
    val fokusCustomer = remember { FocusRequester() }
    // SO mode hides the history, PPOB and pending shortcuts and swaps the payment panel for the
    // order panel.
    val modeSo = state.mode == PenjualanState.TrxMode.SO

    LaunchedEffect(state.toastMessage) {
        val pesan = state.toastMessage ?: return@LaunchedEffect
        // Shown in a separate coroutine so consumeToast runs at once; showSnackbar suspends until
        // dismissal, so awaiting it here would keep the message set.
        scopeLayar.launch { snackbar.showSnackbar(pesan) }
        viewModel.consumeToast()
    }
    // Keyed on focusTarget, so asking for the same target twice in a row does not refocus unless
    // the value changes in between.
    LaunchedEffect(state.focusTarget) {
        // requestFocus throws when its field is not composed; runCatching turns that into a no-op.
        runCatching {
            when (state.focusTarget) {
                PenjualanState.FocusTarget.Kode -> fokusKode.requestFocus()
                PenjualanState.FocusTarget.Qty -> fokusQty.requestFocus()
                PenjualanState.FocusTarget.Harga -> fokusHarga.requestFocus()
                PenjualanState.FocusTarget.Disc -> fokusDisc.requestFocus()
                PenjualanState.FocusTarget.Bayar -> fokusBayar.requestFocus()
                PenjualanState.FocusTarget.Customer -> fokusCustomer.requestFocus()
                else -> Unit
            }
        }
    }
    // With a windowId, the cart count for that window is written to PenjualanWindowManager
    // whenever the count or window changes; without one nothing is reported.
    LaunchedEffect(state.cartItems.size, windowId) {
        if (windowId != null) PenjualanWindowManager.isiKeranjang[windowId] = state.cartItems.size
    }

    // onPreviewKeyEvent sees keys before focused children; returning true consumes the key so the
    // field never receives it.
    Box(
        Modifier.fillMaxSize().onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Only key-down events reach here, so each press fires once; unhandled keys return
            // false and pass on to the fields.
            when (e.key) {
                Key.F1 -> { viewModel.toggleHistory(); true }
                // false asks for confirmation instead of clearing the cart at once.
                Key.F2 -> { viewModel.confirmCancel(false); true }
                Key.F3 -> { viewModel.ubahBaris(); true }
                // F4 both focuses the customer code field and opens the customer search.
                Key.F4 -> { runCatching { fokusCustomer.requestFocus() }; viewModel.openFindCustomer(); true }
                Key.F5 -> { OpenFindBarangInputSectionB(viewModel)(); true }
                Key.F7 -> { viewModel.openPpob(); true }
                Key.F8 -> { viewModel.openSalesOrderPicker(); true }
                Key.F9 -> { viewModel.openPendingList(); true }
                // Outside SO mode F10 parks the sale as pending; in SO mode it saves the order
                // unless it was opened read-only.
                Key.F10 -> { if (!modeSo) viewModel.savePendingTransaction() else if (!state.soReadOnly) viewModel.saveSalesOrder(); true }
                // F12 only moves focus to the cash field; pressing Enter there saves and prints.
                Key.F12 -> { runCatching { fokusBayar.requestFocus() }; true }
                else -> false
            }
        }
    ) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Subtitle reads as noTrx, then "(dari SO <order>)" when the cart came from an order,
            // then the location.
            LocalHeaderSection(
                title = if (modeSo) "Sales Order" else "Penjualan",
                subtitle = buildString {
                    append(state.noTrx)
                    state.sumberSoOrder?.let { append(" (dari SO $it)") }
                    append(" · Lokasi ${state.selectedLokasi}")
                },
                onBack = onBack,
            )
            val warnaKunci = MaterialTheme.colorScheme.primary
            // In SO mode the strip holds only F2, F3, F5 and F8, with F8 labelled Buka SO.
            PintasanStrip(buildList {
                if (!modeSo) add(PintasanItem("F1", "Riwayat", warnaKunci) { viewModel.toggleHistory() })
                add(PintasanItem("F2", "Batal", warnaKunci) { viewModel.confirmCancel(false) })
                add(PintasanItem("F3", "Ubah", warnaKunci) { viewModel.ubahBaris() })
                add(PintasanItem("F5", "Cari", warnaKunci, OpenFindBarangInputSectionA(viewModel)))
                if (!modeSo) {
                    add(PintasanItem("F7", "PPOB", warnaKunci) { viewModel.openPpob() })
                    add(PintasanItem("F8", "Ambil SO", warnaKunci) { viewModel.openSalesOrderPicker() })
                    add(PintasanItem("F9", "Daftar Pending", warnaKunci) { viewModel.openPendingList() })
                    add(PintasanItem("F10", "Pending", warnaKunci) { viewModel.savePendingTransaction() })
                } else {
                    add(PintasanItem("F8", "Buka SO", warnaKunci) { viewModel.openSalesOrderPicker() })
                }
            })
            // Input and cart take the left column, customer and payment the right, in a 3 : 1.3
            // width ratio.
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(3f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Gets the state, the view model, the wide-screen flag and the focus
                    // requesters; onShowScanner does nothing on this screen.
                    TransactionInputSection(
                        state, viewModel, CommonUiDimens.isWideScreen(), fokusKode, fokusQty, fokusHarga, fokusDisc, fokusSatuan, fokusBayar,
                        onShowScanner = {},
                    )
                    // The active item's line and its variant buttons appear only while an item is
                    // active.
                    state.activeBarang?.let { b ->
                        Text(
                            "${b.kode} — ${b.nama.orEmpty()} · ${state.selectedSatuan} · stok ${formatInputNumber(b.stok)}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        if (state.showVarianPills) {
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("Varian:", style = MaterialTheme.typography.bodyMedium)
                                state.availableVarian.forEach { v ->
                                    val label = labelVarian(v)
                                    TextButton(onClick = { viewModel.pilihVarian(v) }) {
                                        // The selected variant is marked by square brackets around
                                        // its label.
                                        Text(if (v.id == state.selectedVarianId) "[$label]" else label)
                                    }
                                }
                            }
                        }
                    }
                    CartList(
                        cartItems = state.cartItems,
                        onRemove = viewModel::removeCartItem,
                        onEdit = viewModel::ubahBaris,
                        modifier = Modifier.weight(1f),
                    )
                }
                Column(Modifier.weight(1.3f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    PanelPelanggan(state, viewModel, fokusCustomer)
                    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 8.dp) {
                        // In SO mode the order panel replaces the payment panel and gets its own
                        // remembered requester.
                        if (modeSo) SalesOrderPanel(state, viewModel, remember { FocusRequester() }) else PanelBayar(state, viewModel, fokusBayar)
                    }
                }
            }
            // Bilah status jendela kerja penjualan (di tab jendela utama sudah ada bilah statusnya).
            if (windowId != null) PenjualanFooterBar(state)
        }
        // The snackbar is styled with the toast level read from current state when it draws.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { data -> CustomToastSnackbar(data, state.toastLevel) }
    }

    // Dialogs are composed after the main layout; each one checks its own state flag for
    // visibility.
    DialogPenjualan(state, viewModel)
}

@Composable
private fun PanelPelanggan(state: PenjualanState, viewModel: PenjualanViewModel, fokus: FocusRequester) {
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 8.dp) {
        Text("Pelanggan (F4)", fontWeight = FontWeight.SemiBold)
        // Enter and numpad Enter both add the customer by typed code, the same as the keyboard
        // search action.
        CustomInput(
            value = state.customerKode,
            onValueChange = viewModel::onCustomerKodeChange,
            label = "Kode Pelanggan (F4)",
            modifier = Modifier.fillMaxWidth().focusRequester(fokus).onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) { viewModel.addCustomerFromKodeInput(); true } else false
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.addCustomerFromKodeInput() }),
        )
        Baris("Nama", state.customerNama)
        Baris("Saldo Piutang", formatCurrency(state.customerSaldo))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TextButton(onClick = viewModel::openFindCustomer) { Text("Cari Pelanggan") }
            TextButton(onClick = viewModel::clearCustomerSelection) { Text("Reset") }
        }
    }
}

@Composable
private fun ColumnScope.PanelBayar(state: PenjualanState, viewModel: PenjualanViewModel, fokusBayar: FocusRequester) {
    // Declared on ColumnScope so its rows stack inside the card's column.
    Baris("Subtotal", formatCurrency(state.subTotal))
    CustomInput(state.discAkhirInput, viewModel::onDiscAkhirChange, label = "Disc Akhir", modifier = Modifier.fillMaxWidth())
    // The PPN line appears only when the separate PPN amount is positive.
    if (state.ppnTerpisah.ppn > 0.0) Baris("PPN ${formatThousandSeparator(state.ppnRate)}%", formatCurrency(state.ppnTerpisah.ppn))
    Baris("Total", formatCurrency(state.grandTotal), tebal = true)
    CustomInput(
        state.bayarInput, viewModel::onBayarChange, label = "Bayar Tunai (F12)",
        modifier = Modifier.fillMaxWidth().focusRequester(fokusBayar).onPreviewKeyEvent { e ->
            if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) { viewModel.saveTransaction(true); true } else false
        },
    )
    CustomInput(state.nonTunaiInput, viewModel::onNonTunaiChange, label = "Non Tunai (QRIS/Kartu)", modifier = Modifier.fillMaxWidth())
    // Method buttons, bank and card reference appear only while the non-cash amount is above zero.
    if (state.nonTunai > 0) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            listOf(MetodeBayarJual.NON_TUNAI, MetodeBayarJual.KARTU_KREDIT).forEach { m ->
                TextButton(onClick = { viewModel.onMetodeBayarChange(m) }) {
                    // The selected method is marked by square brackets around its label.
                    Text(if (state.metodeBayar == m) "[${MetodeBayarJual.label(m)}]" else MetodeBayarJual.label(m))
                }
            }
        }
        CustomExposedDropdown(
            value = state.availableBanks.firstOrNull { kodeBank(it) == state.selectedBank } ?: state.selectedBank,
            label = "Bank / EDC", options = state.availableBanks,
            onValueChange = { viewModel.onBankChange(kodeBankDipilih(it, state.availableBanks)) }, modifier = Modifier.fillMaxWidth(),
        )
        CustomInput(state.noKartu, viewModel::onNoKartuChange, label = "No Kartu / Ref", modifier = Modifier.fillMaxWidth())
    }
    // A negative kembali is shown as Kurang with the sign flipped, so -15,000 reads Kurang 15,000.
    if (state.kembali >= 0) Baris("Kembali", formatCurrency(state.kembali), tebal = true)
    else Baris("Kurang", formatCurrency(-state.kembali), tebal = true)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the print button shows the saving spinner.
        CustomButton("SIMPAN & CETAK", { viewModel.saveTransaction(true) }, modifier = Modifier.weight(1f), isLoading = state.isSaving)
        CustomOutlinedButton("SIMPAN", { viewModel.saveTransaction(false) }, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun Baris(label: String, nilai: String, tebal: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        Text(nilai, fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal)
    }
}

/** Dialog layar: cari barang/pelanggan, konfirmasi batal, riwayat, alasan void, pending, ambil SO. */
@Composable
private fun DialogPenjualan(state: PenjualanState, viewModel: PenjualanViewModel) {
    // Multi-select adds run addMultipleBarangs in a coroutine on the view model's scope.
    FindBarangModal(
        visible = state.showFindBarang,
        currentLokasi = state.selectedLokasi,
        onClose = viewModel::closeFindBarang,
        onSelect = viewModel::onBarangSelectedFromModal,
        multiSelect = true,
        onMultiSelect = { viewModel.scope.launch { viewModel.addMultipleBarangs(it) } },
        initialSearch = state.findBarangQuery,
        flexiblePrice = state.flexiblePrice,
        manualPrice = state.manualPrice,
    )
    if (state.showFindCustomer) {
        DialogDaftar("Cari Pelanggan", state.customerKode, viewModel::onCustomerKodeChange, viewModel::closeFindCustomer) {
            LazyColumn {
                // The search box edits customerKode, and the list keeps customers whose code or
                // name matches it through cocokKata.
                items(state.customerList.filter { cocokKata(arrayOf(it.kode, it.nama), state.customerKode) }) { c ->
                    Text(
                        "${c.kode} — ${c.nama.orEmpty()}",
                        Modifier.fillMaxWidth().clickable { viewModel.selectCustomer(c) }.padding(vertical = 6.dp),
                    )
                }
            }
        }
    }
    // getOrNull keeps the modal hidden when editItemIndex falls outside the cart.
    val barisUbah = state.cartItems.getOrNull(state.editItemIndex)
    EditItemModal(
        visible = state.showEditItemDialog && barisUbah != null,
        item = barisUbah,
        qtyValue = state.editQtyInput,
        hargaValue = state.editHargaInput,
        discountValue = state.editDiscountInput,
        satuanValue = state.editSatuanInput,
        lokasiValue = state.editLokasiInput,
        autoDisc = state.autoDisc,
        availableSatuans = state.availableSatuan.map { it.satuan },
        availableLokasis = state.availableLokasi,
        flexiblePrice = state.flexiblePrice,
        manualPrice = state.manualPrice,
        onQtyChange = viewModel::onEditQtyChange,
        onHargaChange = viewModel::onEditHargaChange,
        onDiscountChange = viewModel::onEditDiscountChange,
        onSatuanChange = viewModel::onEditSatuanChange,
        onLokasiChange = viewModel::onEditLokasiChange,
        varianLabel = if (state.editAvailableVarian.isEmpty()) "" else
            state.editAvailableVarian.firstOrNull { it.id == state.editVarianId }?.let(::labelVarian) ?: "-",
        onVarianClick = { viewModel.openEditItemVarian(state.editItemIndex) },
        onSave = viewModel::saveEditItem,
        onClose = viewModel::closeEditItem,
    )
    // The variant picker opens only on top of the edit dialog.
    if (state.showVarianPicker && state.showEditItemDialog) {
        PilihVarianDialog(state.editAvailableVarian, viewModel::tutupPilihVarian) { viewModel.onEditVarianChange(it.id, labelVarian(it)) }
    }
    if (state.showUnitPicker) {
        // A single picked unit is wrapped in a list for selectMultipleUnits.
        PilihUnitDialog(state.unitPickerItems, state.activeBarang?.harga ?: 0.0, viewModel::dismissUnit) { viewModel.selectMultipleUnits(listOf(it)) }
    }
    if (state.stokKosongShowWarning) {
        CustomDialog(
            title = "Stok Tidak Cukup",
            message = state.stokKosongMessage,
            onConfirm = viewModel::confirmStokKosongLanjut,
            onDismiss = viewModel::batalStokKosong,
            confirmText = "Lanjutkan",
            type = DialogType.WARNING,
        )
    }
    if (state.showCancelConfirm) {
        CustomDialog(
            title = "Batalkan Transaksi",
            message = "Kosongkan keranjang ${state.noTrx}?",
            onConfirm = { viewModel.confirmCancel(true) },
            onDismiss = viewModel::dismissCancel,
            confirmText = "Ya",
            type = DialogType.QUESTION,
        )
    }
    if (state.showHistory) {
        AlertDialog(
            onDismissRequest = viewModel::toggleHistory,
            title = { Text("Riwayat Penjualan (F1)", fontWeight = FontWeight.SemiBold) },
            text = { IsiRiwayat(state, viewModel) },
            confirmButton = { TextButton(onClick = viewModel::toggleHistory) { Text("TUTUP") } },
        )
    }
    // A negative voidIndex means no void dialog; the title falls back to an empty number when the
    // index is outside historyList.
    if (state.voidIndex >= 0) {
        CustomDialog(
            title = "Batalkan Nota ${state.historyList.getOrNull(state.voidIndex)?.noTrx.orEmpty()}",
            onConfirm = viewModel::confirmVoid,
            onDismiss = viewModel::dismissVoid,
            confirmText = "Batalkan Nota",
            type = DialogType.WARNING,
        ) {
            CustomInput(state.voidAlasan, viewModel::onVoidAlasanChange, label = "Alasan Batal", modifier = Modifier.fillMaxWidth())
        }
    }
    PendingListModal(
        visible = state.showPendingList,
        pendingList = state.pendingList.map { JualHeadModel(it.id, it.noTrx, it.waktu, it.customer, it.namaCustomer, total = it.total) },
        onSelect = viewModel::loadPendingTransaction,
        onClose = viewModel::closePendingList,
        onDelete = viewModel::deletePending,
        expandedDetails = state.pendingList.associate { it.id to it.items },
    )
    if (state.showPpob) {
        // A null filter hides the search box, so its change handler does nothing.
        DialogDaftar("PPOB / Prabayar (F7)", null, {}, viewModel::closePpob) {
            CustomInput(state.ppobNomor, viewModel::onPpobNomorChange, label = "Nomor Tujuan / ID Pelanggan", modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Both provider calls are disabled while a PPOB request is busy.
                TextButton(onClick = viewModel::syncPpob, enabled = !state.ppobBusy) { Text("Muat Harga") }
                TextButton(onClick = viewModel::cekPln, enabled = !state.ppobBusy) { Text("Cek PLN") }
                Text(state.ppobInfo, style = MaterialTheme.typography.bodySmall)
            }
            if (state.ppobList.isEmpty()) Text("Daftar harga kosong — Muat Harga dari penyedia.")
            // Item clicks are ignored while busy; ppobList is passed as refreshKey.
            CariMopulPrice(viewModel.mopulPrepaidRepository, onItemClick = { if (!state.ppobBusy) viewModel.beliPpob(it) }, refreshKey = state.ppobList)
        }
    }
    // Isi keranjang diganti order yang dipilih (panel/daftar sudah meminta konfirmasinya).
    val muatSo = { noOrder: String -> viewModel.confirmCancel(true); viewModel.pickSalesOrder(noOrder) }
    // SO mode lists orders to open or start anew; sale mode runs the faktur flow that loads an
    // order into the current sale.
    if (state.mode == PenjualanState.TrxMode.SO) {
        if (state.showSalesOrderPicker) {
            SalesOrderHistoryPanel(
                onClose = viewModel::closeSalesOrderPicker,
                onOpenOrder = muatSo,
                onNewOrder = { viewModel.confirmCancel(true) },
                currentOrderNo = state.sumberSoOrder,
                cartHasItems = state.cartItems.isNotEmpty(),
            )
        }
    } else {
        SalesOrderFakturFlow(
            visible = state.showSalesOrderPicker,
            cartHasItems = state.cartItems.isNotEmpty(),
            onDismiss = viewModel::closeSalesOrderPicker,
            onLoadOrder = muatSo,
        )
    }
}

@Composable
private fun IsiRiwayat(state: PenjualanState, viewModel: PenjualanViewModel) {
    // Fixed 960 dp width for the history grid.
    Column(Modifier.width(960.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            CustomInput(state.historyStartDate, OnHistoryStartDateChangeHandler(viewModel), label = "Dari", modifier = Modifier.weight(1f))
            CustomInput(state.historyEndDate, OnHistoryEndDateChangeHandler(viewModel), label = "Sampai", modifier = Modifier.weight(1f))
            // Applies the dates currently typed in the two fields.
            CustomButton("TAMPILKAN", { ApplyHistoryDateRangeHandler(viewModel)(state.historyStartDate, state.historyEndDate) }, fillMaxWidth = false)
            Checkbox(state.tampilkanYangDihapus, OnTampilkanYangDihapusChangeHandler(viewModel))
            Text("Yang batal")
        }
        PenjualanHistoryDesktopGrid(
            historyList = state.historyList,
            daftar = state.historyList,
            expandedDetails = state.historyList.mapNotNull { h -> state.expandedDetails[h.noTrx]?.let { h.id.ifBlank { h.noTrx } to it } }.toMap(),
            onExpand = { key -> state.historyList.firstOrNull { it.id.ifBlank { it.noTrx } == key }?.let { OnHistoryExpandHandler(viewModel)(it.noTrx) } },
            modifier = Modifier.heightIn(max = 420.dp),
            onDelete = DeleteHistoryHandler(viewModel),
            onUndelete = UndeleteHistoryHandler(viewModel),
            onReprint = ReprintHistoryHandler(viewModel),
        )
    }
}

/** Daftar pilihan dalam dialog, dengan kotak cari bila [filter] tidak null. */
@Composable
private fun DialogDaftar(
    judul: String,
    filter: String?,
    onFilterChange: (String) -> Unit,
    onDismiss: () -> Unit,
    isi: @Composable ColumnScope.() -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(judul, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(Modifier.width(560.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (filter != null) CustomInput(value = filter, onValueChange = onFilterChange, placeholder = "Cari...", modifier = Modifier.fillMaxWidth())
                // Content is capped at 520 dp high.
                Column(Modifier.heightIn(max = 520.dp).fillMaxWidth()) { isi() }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("TUTUP") } },
    )
}

/** Layar Sales Order: keranjang yang disimpan jadi pesanan pelanggan (stok belum bergeser). */
@Composable
fun SalesOrderScreen(onBack: () -> Unit = {}, orderNo: String? = null, onCreateFaktur: (() -> Unit)? = null) {
    // Creates an SO-mode view model, for an existing order when orderNo is given, and shows it
    // through PenjualanScreen without a windowId.
    val viewModel = rememberPenjualanViewModel(mode = PenjualanState.TrxMode.SO, trxNo = orderNo)
    PenjualanScreen(onBack = onBack, viewModel = viewModel)
}
