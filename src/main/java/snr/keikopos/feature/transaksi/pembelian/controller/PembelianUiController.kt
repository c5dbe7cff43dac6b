/*
 * Declares, as read-only properties, what the purchase form shows and, as callbacks, every action
 * it can take. No property is writable, so the form changes the nota, cart or payment only by
 * calling one of the on… functions and then reading the values again.
 */
package snr.keikopos.feature.transaksi.pembelian.controller

import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.LokasiModel

/**
 * Yang dibaca dan dipanggil tampilan form pembelian: nilai nota, keranjang, total dan pembayaran,
 * serta aksinya. Dibuat oleh rememberPembelianUiController di atas PembelianViewModel.
 */
interface PembelianUiController {
    val noTrx: String
    val tanggal: String
    val supplierKode: String
    val supplierNama: String
    /**
     * Nullable so an unknown balance stays apart from zero; the view model's supplier list stores
     * null when the debt lookup for a supplier fails.
     */
    val supplierSaldo: Double?
    val jatuhTempo: String
    /**
     * Kept together with jatuhTempo: the view model's onJatuhTempoDateChange sets it to the days
     * from the nota date (today when that is blank) to the chosen date, so a due date 30 days
     * after the nota gives 30. It keeps the old count when either date cannot be parsed.
     */
    val jatuhTempoDays: Int
    val selectedLokasi: String
    val availableLokasi: List<LokasiModel>
    val noDo: String
    val kodeProduksi: String
    /**
     * The view model splits this cost over cart rows by hpp × qty, and the last row takes the
     * rounding rest. A cost of 100 over rows worth 200 and 600 gives 25 and 75, and each row's HPP
     * then grows by its share divided by its qty.
     */
    val biayaPerolehan: Double
    val biayaPerolehanHutang: Double
    val tipeBiayaPerolehan: String
    val tipePpn: String
    /**
     * Set in muatData from the company: ppnVal when pkp is 1, otherwise 0, and the previous rate
     * stays when no company is found.
     */
    val ppnRate: Double
    val isPkp: Boolean
    val inputKodeBrg: String
    val selectedBarangNama: String?
    val inputQty: Double
    val inputHPP: Double
    val inputDisc1Persen: Double
    val inputDisc2Persen: Double
    val inputSatuan: String
    val availableSatuan: List<String>
    val isEditingItem: Boolean
    val editingItemIndex: Int
    val cartItems: List<BeliDetailModel>
    val selectedItemIndex: Int
    val subtotalAll: Double
    val discountAll: Double
    val discAkhir: Double
    val dpp: Double
    val ppnAmount: Double
    val grandTotal: Double
    val totalBayar: Double
    val metodeBayar: String
    val tunai: Double
    val nonTunai: Double
    val sisa: Double
    val availableBanks: List<String>
    val selectedBank: String?
    val noBG: String
    val tglBG: String
    val jatuhTempoBG: String
    val bankBG: String
    val isSaving: Boolean
    fun onNoTrxChange(value: String)
    fun onTanggalChange(value: String)
    fun onOpenFindSupplier()
    fun onJatuhTempoDateChange(value: String)
    fun onJatuhTempoDaysChange(days: Int)
    fun onLokasiChange(lokasi: String)
    fun onNoDoChange(value: String)
    fun onKodeProduksiChange(value: String)
    fun onBiayaPerolehanChange(value: Double)
    fun onTipeBiayaPerolehanChange(value: String)
    val listExpedisi: List<ExpedisiEntity>
    val expedisiTerpilih: ExpedisiEntity?
    fun onExpedisiSelected(id: String)
    fun onOpenFindExpedisi()
    fun onTambahExpedisiBaru()
    fun onTipePpnChange(value: String)
    fun onKodeInputChange(value: String)
    fun onSubmitKodeBrg()
    fun onQtyChange(value: Double)
    fun onHppChange(value: Double)
    fun onDisc1Change(value: Double)
    fun onDisc2Change(value: Double)
    fun onSatuanChange(satuan: String)
    fun onAddItem()
    fun onCancelEditItem()
    fun onOpenFindBarang()
    fun onOpenScanner()
    fun onOpenCalcHarga()
    fun onOpenCalcPPN()
    fun onOpenOcr()
    fun onOpenExcelImport()
    fun onOpenExportTemplate()
    fun onOpenImportUnit()
    val isHistoryOpen: Boolean
    fun onToggleRiwayat()
    fun onSelectItem(index: Int)
    fun onOpenEditItem(index: Int)
    fun onRemoveItem(index: Int)
    fun onPrintBarcode(index: Int)
    fun onOpenBatchDialog(index: Int)
    fun onOpenVarianDialog(index: Int)
    fun onOpenUnitDialog(index: Int)
    fun onDiscAkhirChange(value: Double)
    fun onMetodeBayarChange(metode: String)
    fun onTunaiChange(value: Double)
    fun onNonTunaiChange(value: Double)
    fun onBankChange(bank: String)
    fun onNoBGChange(value: String)
    fun onTglBGChange(value: String)
    fun onJatuhTempoBGChange(value: String)
    fun onBankBGChange(value: String)
    fun onSimpan()
    fun onBatal()}
