/*
 * Adapts a PembelianViewModel to the PembelianUiController interface that the purchase workspace
 * UI talks to. Each property is a getter that reads fresh values on every access, mostly from
 * viewModel.state, so the controller itself caches no transaction data. User actions are forwarded
 * either to view-model methods or to top-level functions from the pembelian package that take the
 * view model as their first argument. Scanner, calculators, barcode printing and leaving the
 * screen are handed to caller-supplied callbacks. The only values held here are the selected cart
 * row and today's date string, both remembered across recompositions.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.transaksi.pembelian.PembelianState
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.feature.transaksi.pembelian.onBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.onDisc1Change
import snr.keikopos.feature.transaksi.pembelian.onDisc2Change
import snr.keikopos.feature.transaksi.pembelian.onDiscAkhirChange
import snr.keikopos.feature.transaksi.pembelian.onExpedisiSelected
import snr.keikopos.feature.transaksi.pembelian.onHPPChange
import snr.keikopos.feature.transaksi.pembelian.onJatuhTempoDaysChange
import snr.keikopos.feature.transaksi.pembelian.onKodeProduksiChange
import snr.keikopos.feature.transaksi.pembelian.onNoDoChange
import snr.keikopos.feature.transaksi.pembelian.onNoTrxChange
import snr.keikopos.feature.transaksi.pembelian.onNonTunaiChange
import snr.keikopos.feature.transaksi.pembelian.onQtyChange
import snr.keikopos.feature.transaksi.pembelian.onSatuanChange
import snr.keikopos.feature.transaksi.pembelian.onTanggalChange
import snr.keikopos.feature.transaksi.pembelian.onTipeBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.onTipePpnChange
import snr.keikopos.feature.transaksi.pembelian.onTunaiChange
import snr.keikopos.feature.transaksi.pembelian.addItem
import snr.keikopos.feature.transaksi.pembelian.checkBarang
import snr.keikopos.feature.transaksi.pembelian.exportUnitTemplate
import snr.keikopos.feature.transaksi.pembelian.openBatchDialog
import snr.keikopos.feature.transaksi.pembelian.openEditItem
import snr.keikopos.feature.transaksi.pembelian.openFindBarang
import snr.keikopos.feature.transaksi.pembelian.openFindExpedisi
import snr.keikopos.feature.transaksi.pembelian.openFindSupplier
import snr.keikopos.feature.transaksi.pembelian.removeItem
import snr.keikopos.feature.transaksi.pembelian.saveTransaction
import snr.keikopos.feature.transaksi.pembelian.showInputExpedisiBaru
import snr.keikopos.feature.transaksi.pembelian.showUnitSheet
import snr.keikopos.feature.transaksi.pembelian.showVarianForEdit
import snr.keikopos.feature.transaksi.pembelian.startExcelImport
import snr.keikopos.feature.transaksi.pembelian.startOcrFaktur
import snr.keikopos.feature.transaksi.pembelian.startUnitImport
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.util.DateTimeUtils

/**
 * Builds the controller once and reuses it until the view model or the session manager changes.
 * The callback lambdas are captured by that remembered object and are not remember keys, so
 * lambdas passed on later recompositions are not picked up while the keys stay the same.
 */
@Composable
fun rememberPembelianUiController(
    viewModel: PembelianViewModel,
    onOpenScannerCallback: () -> Unit,
    onOpenCalcHargaCallback: () -> Unit,
    onOpenCalcPPNCallback: () -> Unit,
    onPrintBarcodeCallback: (Int) -> Unit,
    onBackCallback: () -> Unit
): PembelianUiController {
    // Read from the composition; used for the PKP flag and as a remember key so a different
    // session yields a fresh controller.
    val sessionManager = LocalSessionManager.current
    // Row selection is purely UI state kept outside the view model; -1 means no row is selected.
    // Because it is Compose state, reading selectedItemIndex during composition recomposes readers
    // when onSelectItem changes it.
    var selectedIdx by remember { mutableIntStateOf(-1) }
    // Taken once and kept by remember, so the default date does not change while this composition
    // stays alive. It keeps the first ten characters of the date-time string.
    val hariIni = remember { DateTimeUtils.getCurrentDateTimeString().take(10) }

    // Returning the same object across recompositions keeps its identity stable, and the getters
    // still see current state because none of them copy values.
    return remember(viewModel, sessionManager) {
        object : PembelianUiController {
            /**
             * A getter rather than a stored value, so a state object replaced inside the view
             * model is seen on the next read.
             */
            private val s: PembelianState get() = viewModel.state

            /**
             * A null transaction number is shown as an empty string.
             */
            override val noTrx: String get() = s.beliHead.noTrx ?: ""
            /**
             * A blank date input falls back to the remembered current date, so the field never
             * shows empty.
             */
            override val tanggal: String get() = s.inputTanggal.ifBlank { hariIni }
            override val supplierKode: String get() = s.beliHead.supplier
            /**
             * Both a null and a blank supplier name display as "UMUM".
             */
            override val supplierNama: String get() = (s.beliHead.namaSupplier ?: "").ifBlank { "UMUM" }
            /**
             * Looks up the balance by matching supplier code in the loaded list; null when the
             * code is not in that list.
             */
            override val supplierSaldo: Double? get() = s.listSupplier.find { it.kode == s.beliHead.supplier }?.saldo
            override val jatuhTempo: String get() = s.inputJatuhTempo
            override val jatuhTempoDays: Int get() = s.inputJatuhTempoDays
            override val selectedLokasi: String get() = s.selectedLokasi
            override val availableLokasi: List<LokasiModel> get() = s.listLokasi
            override val noDo: String get() = s.inputNoDo
            override val kodeProduksi: String get() = s.inputKodeProduksi
            override val biayaPerolehan: Double get() = s.inputBiayaPerolehan
            override val biayaPerolehanHutang: Double get() = s.inputBiayaPerolehanHutang
            override val tipeBiayaPerolehan: String get() = s.inputTipeBiayaPerolehan
            override val tipePpn: String get() = s.inputTipePpn
            override val ppnRate: Double get() = s.ppnRate
            /**
             * True only when a company is loaded and its pkp value is exactly 1; a missing company
             * gives false.
             */
            override val isPkp: Boolean get() = sessionManager.currentPerusahaan?.pkp == 1

            override val inputKodeBrg: String get() = s.inputKodeBrg
            override val selectedBarangNama: String? get() = s.selectedBarang?.nama
            override val inputQty: Double get() = s.inputQty
            override val inputHPP: Double get() = s.inputHPP
            override val inputDisc1Persen: Double get() = s.inputDisc1Persen
            override val inputDisc2Persen: Double get() = s.inputDisc2Persen
            /**
             * Prefers the explicitly chosen unit, then the item's base unit, then an empty string.
             */
            override val inputSatuan: String get() = s.satuan2 ?: s.selectedBarang?.satuan ?: ""
            /**
             * Rebuilt on every read: the base unit comes first, then multi-price units in list
             * order, skipping blanks and duplicates. Example: base "PCS" with multi-price units
             * PCS, BOX, blank, BOX gives [PCS, BOX].
             */
            override val availableSatuan: List<String>
                get() = buildList {
                    s.selectedBarang?.satuan?.takeIf { it.isNotBlank() }?.let { add(it) }
                    s.listMultiPrice.mapNotNull { it.satuan?.takeIf { sat -> sat.isNotBlank() } }.forEach { sat ->
                        if (!contains(sat)) add(sat)
                    }
                }
            /**
             * Any negative edit index means a new item is being entered rather than an existing
             * row being edited.
             */
            override val isEditingItem: Boolean get() = s.editItemIndex >= 0
            override val editingItemIndex: Int get() = s.editItemIndex

            override val cartItems: List<BeliDetailModel> get() = s.cartItems
            /**
             * Comes from the local selection state, not from the view model.
             */
            override val selectedItemIndex: Int get() = selectedIdx

            override val subtotalAll: Double get() = s.subtotalAll
            override val discountAll: Double get() = s.discountAll
            override val discAkhir: Double get() = s.beliHead.discAkhir ?: 0.0
            override val dpp: Double get() = s.dpp
            override val ppnAmount: Double get() = s.ppnAmount
            override val grandTotal: Double get() = s.grandTotal
            override val totalBayar: Double get() = s.totalBayar
            /**
             * Kredit and BG are checked first, so they win over the card flag. Otherwise any card
             * payment or a positive non-cash amount reports TRANSFER. Example: method "tunai" with
             * nonTunai 50000 reports TRANSFER; with nonTunai 0 and no card it reports TUNAI.
             */
            override val metodeBayar: String get() = when {
                s.metodeBayar.equals("kredit", ignoreCase = true) -> "KREDIT"
                s.metodeBayar.equals("bg", ignoreCase = true) -> "BG"
                s.isCardPayment || (s.beliHead.nonTunai ?: 0.0) > 0 -> "TRANSFER"
                else -> "TUNAI"
            }
            override val tunai: Double get() = s.beliHead.tunai ?: 0.0
            override val nonTunai: Double get() = s.beliHead.nonTunai ?: 0.0
            override val sisa: Double get() = s.sisa
            override val availableBanks: List<String> get() = viewModel.availableBanks
            override val selectedBank: String? get() = s.beliHead.bank
            override val noBG: String get() = s.noBG.orEmpty()
            override val tglBG: String get() = s.tglBG.orEmpty()
            override val jatuhTempoBG: String get() = s.jatuhTempoBG.orEmpty()
            override val bankBG: String get() = s.bankBG.orEmpty()
            override val isSaving: Boolean get() = s.isSaving

            /**
             * Inside this object the unqualified two-argument call resolves to the imported
             * top-level function, not back to this one-argument override, so it does not recurse.
             */
            override fun onNoTrxChange(value: String) = onNoTrxChange(viewModel, value)
            override fun onTanggalChange(value: String) = onTanggalChange(viewModel, value)
            override fun onOpenFindSupplier() = openFindSupplier(viewModel)
            override fun onJatuhTempoDateChange(value: String) = viewModel.onJatuhTempoDateChange(value)
            override fun onJatuhTempoDaysChange(days: Int) = onJatuhTempoDaysChange(viewModel, days)
            override fun onLokasiChange(lokasi: String) = viewModel.onLokasiChange(lokasi)
            override fun onNoDoChange(value: String) = onNoDoChange(viewModel, value)
            override fun onKodeProduksiChange(value: String) = onKodeProduksiChange(viewModel, value)
            override fun onBiayaPerolehanChange(value: Double) = onBiayaPerolehanChange(viewModel, value)
            override fun onTipeBiayaPerolehanChange(value: String) = onTipeBiayaPerolehanChange(viewModel, value)
            // ── Expedisi ──────────────────────────────────────────────────────
            override val listExpedisi: List<ExpedisiEntity> get() = s.listExpedisi
            /**
             * Resolved by id on each read; null when nothing is selected or the id is not in the
             * loaded list.
             */
            override val expedisiTerpilih: ExpedisiEntity? get() = s.listExpedisi.find { it.id == s.selectedExpedisiId }
            override fun onExpedisiSelected(id: String) = onExpedisiSelected(viewModel, id)
            override fun onOpenFindExpedisi() = openFindExpedisi(viewModel)
            override fun onTambahExpedisiBaru() = showInputExpedisiBaru(viewModel)
            override fun onTipePpnChange(value: String) = onTipePpnChange(viewModel, value)
            override fun onKodeInputChange(value: String) = viewModel.onKodeInputChange(value)
            override fun onSubmitKodeBrg() = checkBarang(viewModel)
            override fun onQtyChange(value: Double) = onQtyChange(viewModel, value)
            override fun onHppChange(value: Double) = onHPPChange(viewModel, value)
            override fun onDisc1Change(value: Double) = onDisc1Change(viewModel, value)
            override fun onDisc2Change(value: Double) = onDisc2Change(viewModel, value)
            override fun onSatuanChange(satuan: String) = onSatuanChange(viewModel, satuan)
            override fun onAddItem() = addItem(viewModel)
            override fun onCancelEditItem() = viewModel.cancelCartItemEdit()
            override fun onOpenFindBarang() = openFindBarang(viewModel)
            override fun onOpenScanner() = onOpenScannerCallback()
            override fun onOpenCalcHarga() = onOpenCalcHargaCallback()
            override fun onOpenCalcPPN() = onOpenCalcPPNCallback()
            override fun onOpenOcr() = startOcrFaktur(viewModel)
            override fun onOpenExcelImport() = startExcelImport(viewModel)
            override fun onOpenExportTemplate() = viewModel.exportUnitTemplate()
            override fun onOpenImportUnit() = viewModel.startUnitImport()
            override val isHistoryOpen: Boolean get() = s.showList
            override fun onToggleRiwayat() = viewModel.toggleView()
            /**
             * Only updates the local selection; the view model is not informed.
             */
            override fun onSelectItem(index: Int) { selectedIdx = index }
            override fun onOpenEditItem(index: Int) = openEditItem(viewModel, index)
            override fun onRemoveItem(index: Int) = removeItem(viewModel, index)
            override fun onPrintBarcode(index: Int) = onPrintBarcodeCallback(index)
            override fun onOpenBatchDialog(index: Int) = openBatchDialog(viewModel, index)
            override fun onOpenVarianDialog(index: Int) = showVarianForEdit(viewModel)
            override fun onOpenUnitDialog(index: Int) = showUnitSheet(viewModel)
            override fun onDiscAkhirChange(value: Double) = onDiscAkhirChange(viewModel, value)
            /**
             * Maps UI labels, case-insensitively, to the lowercase codes the view model stores;
             * these are the same codes the metodeBayar getter checks. Example: "Transfer" becomes
             * "non_tunai", and any unrecognised label becomes "tunai".
             */
            override fun onMetodeBayarChange(metode: String) {
                val value = when (metode.uppercase()) {
                    "NON_TUNAI", "TRANSFER" -> "non_tunai"
                    "BG" -> "bg"
                    "KREDIT" -> "kredit"
                    else -> "tunai"
                }
                viewModel.onMetodeBayarChange(value)
            }
            override fun onTunaiChange(value: Double) = onTunaiChange(viewModel, value)
            override fun onNonTunaiChange(value: Double) = onNonTunaiChange(viewModel, value)
            override fun onBankChange(bank: String) = viewModel.onBankChange(bank)
            override fun onNoBGChange(value: String) = viewModel.onNoBGChange(value)
            override fun onTglBGChange(value: String) = viewModel.onTglBGChange(value)
            override fun onJatuhTempoBGChange(value: String) = viewModel.onJatuhTempoBGChange(value)
            override fun onBankBGChange(value: String) = viewModel.onBankBGChange(value)
            /**
             * Saving and its progress flag are handled by the view model; isSaving reflects the
             * state while it runs.
             */
            override fun onSimpan() = viewModel.saveTransaction()
            /**
             * Leaves at once when the cart is empty. Otherwise it asks the view model to show a
             * cancel confirmation, so entered items are not discarded without a prompt.
             */
            override fun onBatal() {
                if (s.cartItems.isNotEmpty()) {
                    viewModel.showCancelConfirm()
                } else {
                    onBackCallback()
                }
            }
        }
    }
}
