package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.pajak.pisahPpn

data class PembelianState(
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false,
    val isLoading: Boolean = false,
    val isHistoryLoading: Boolean = false,
    val isCardPayment: Boolean = false,
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 5,
    val beliHead: BeliHeadModel = BeliHeadModel(),
    val cartItems: List<BeliDetailModel> = emptyList(),
    /**
     * Pemetaan dari posisi cart aktif -> hasil scan unit per item cart. Key-nya
     * posisi (index) item di cartItems.
     */
    val cartUnits: Map<Int, List<snr.keikopos.db.entities.BarangUnitEntity>> = emptyMap(),
    /** Posisi item cart yang panel daftar kode unitnya sedang dibuka (satu per
     *  waktu), atau -1 jika tertutup. */
    val expandedCartIndex: Int = -1,
    /** Buffer form input unit untuk item cart [expandedCartIndex]. */
    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "",
    /** Counter pemicu fokus ke kolom Scan barcode unit. -1 = nonaktif. */
    val unitFocusBarcodeTrigger: Int = -1,
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",
    val inputNoDo: String = "",
    val noTrxAsal: String = "",
    val inputTanggal: String = "",
    val inputKodeProduksi: String = "",
    /** Biaya perolehan yang dibayar langsung. */
    val inputBiayaPerolehan: Double = 0.0,
    /** Biaya perolehan yang dicatat sebagai hutang. */
    val inputBiayaPerolehanHutang: Double = 0.0,
    /** Cara bayar biaya perolehan. */
    val inputTipeBiayaPerolehan: String = "TUNAI",
    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val availableUangMuka: List<UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),
    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",
    val showInputExpedisiBaru: Boolean = false,
    val inputNamaExpedisiBaru: String = "",
    val inputAlamatExpedisiBaru: String = "",
    val inputTeleponExpedisiBaru: String = "",
    val inputQty: Double = 1.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,
    // ── Batch & Expired ──────────────────────────────────────────────
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = false,
    val isExtraInfoExpanded: Boolean = false,
    val showFindBarangModal: Boolean = false,
    val showFindSupplierModal: Boolean = false,
    val showAddBarangModal: Boolean = false,
    val showEditBarangMaster: Boolean = false,
    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,
    val showCancelModal: Boolean = false,
    val tempSnapshot: TempTransaksiEntity? = null,
    val showPriceUpdateModal: Boolean = false,
    val saranHargaKode: String? = null,
    val saranHargaNama: String? = null,
    val saranHargaHpp: Double = 0.0,
    val focusRequesterTarget: FocusTarget? = FocusTarget.None,
    val newHargaJual: Double = 0.0,
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
    val initialHPP: Double = 0.0,
    val hargaMultiSaran: List<BarangMultiPriceModel> = emptyList(),
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    /**
     * Rate PPN untuk menghitung DPP/PPN/total. 0 atau kurang berarti PPN = 0.
     */
    val ppnRate: Double = 0.0,
    /** Perlakuan PPN: NON_PPN (tanpa PPN), INCLUDED (PPN sudah termasuk total),
     *  selain itu PPN ditambahkan ke total. */
    val inputTipePpn: String = "NON_PPN",
) {
    // These are the fields that focusRequesterTarget can point at. None is the default and means
    // no field is asked to take focus.
    enum class FocusTarget {
        None,
        Barcode,
        Qty,
        HPP,
        Disc1,
        Disc2,
        DiscAkhir,
        Tunai,
        NonTunai,
        HargaJual,
        JatuhTempo,
        Satuan,
    }

    /** Jumlah (subtotal - diskon item) dari item BKP, sebelum diskon akhir. */
    private val dasarBkpSebelumDisc: Double
        get() = if (inputTipePpn == "NON_PPN") {
            0.0
        } else {
            // Only items with bkp == 1 count. A null bkp is read as 0, so those items are left out
            // of the tax base.
            cartItems
                .filter { (it.bkp ?: 0) == 1 }
                .sumOf { (it.subTotal ?: 0.0) - (it.subDiscount ?: 0.0) }
        }

    /** DPP: dasar BKP dikurangi porsi diskon akhir sebanding dengan bagiannya di subtotal. */
    val dpp: Double
        get() {
            val dasar = dasarBkpSebelumDisc
            // A zero or negative base returns 0 before the discount is split, so NON_PPN and carts
            // without BKP items always give a DPP of 0.
            if (dasar <= 0.0) return 0.0
            val disc = beliHead.discAkhir ?: 0.0
            // With no positive final discount, the whole BKP base is the DPP and the ratio step is
            // skipped.
            if (disc <= 0.0) return dasar
            val total = subtotalAll
            // Final discount is spread by share. Example: dasar 600, subtotalAll 1000, discAkhir
            // 100 gives porsi 60 and a DPP of 540. If subtotalAll is zero or less, no share is
            // taken off, so there is no division by zero.
            val porsi = if (total > 0.0) disc * (dasar / total) else 0.0
            // The floor at 0 keeps DPP from going negative when the final discount is larger than
            // the BKP share.
            return (dasar - porsi).coerceAtLeast(0.0)
        }

    // A PPN rate of 0 or less, or NON_PPN, gives 0 here without calling pisahPpn. Any other tipe
    // passes the DPP and rate to pisahPpn, and its ppn part is used.
    val ppnAmount: Double
        get() = if (inputTipePpn == "NON_PPN" || ppnRate <= 0.0) {
            0.0
        } else {
            pisahPpn(dpp, inputTipePpn, ppnRate).ppn
        }

    // A null discAkhir is read as 0. Nothing here stops the result from going negative.
    val grandTotal: Double
        get() = subtotalAll - discountAll - (beliHead.discAkhir ?: 0.0)

    // For INCLUDED the PPN is taken to be already inside grandTotal, so only the other non-NON_PPN
    // tipes add ppnAmount on top. Changing this mapping changes what the supplier is owed.
    val totalBayar: Double
        get() = when (inputTipePpn) {
            "INCLUDED" -> grandTotal
            "NON_PPN" -> grandTotal
            else -> grandTotal + ppnAmount
        }

    // This is not clamped, so it goes negative when tunai plus nonTunai is more than totalBayar.
    // Null payments count as 0.
    val sisa: Double
        get() = totalBayar - (beliHead.tunai ?: 0.0) - (beliHead.nonTunai ?: 0.0)
}
