package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.qtyNotaUntukUnit
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.pajak.pisahPpn

/**
 * Immutable screen state for sales returns; derived totals and validation are recomputed from
 * cartItems and returHead on every read, so they cannot drift from the cart.
 */
data class ReturJualState(
    // Dialog Batch
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,
    val isCardPayment: Boolean = false,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val historyResult: PagedResultModel<ReturJualHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 100,
    val returHead: ReturJualHeadModel = ReturJualHeadModel("", ""),
    val cartItems: List<ReturJualModel> = emptyList(),
    val listCustomer: List<CustomerModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHarga: Double = 0.0,
    val selectedBarang: v_BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val showDetailModal: Boolean = false,
    val selectedDetail: ReturJualHeadModel? = null,
    val listDetailItems: List<ReturJualModel> = emptyList(),
    val isCustomerInfoExpanded: Boolean = true,

    // Modal Cari Barang
    val showFindBarangModal: Boolean = false,

    // METODE POTONG NOTA
    val showPilihFaktur: Boolean = false,
    val listFakturBelumLunas: List<snr.keikopos.feature.shared.FakturPilihan> = emptyList(),
    val memuatFaktur: Boolean = false,
    val fakturPotong: snr.keikopos.feature.shared.FakturPilihan? = null,

    // Baris per-nota faktur asal; dipakai untuk batas qty retur
    val barisNotaAsal: List<snr.keikopos.feature.shared.BarisNotaAsal> = emptyList(),

    val focusRequesterTarget: FocusTarget? = null,
    val totalSum: Double = 0.0,
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val expandedNoTrx: String? = null,
    val expandedDetails: Map<String, List<ReturJualModel>> = emptyMap(),
    val tampilkanYangDihapus: Boolean = false,
    val authState: AuthState = AuthState(),

    // Context Info PPN
    val ppnRate: Double = 0.0,
    val tipePpn: String = "EXCLUDED",

    // VARIAN SELECTOR
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // UNIT SELECTOR
    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",

    // EDIT UNIT
    val editUnitId: String? = null,

    // Riwayat
    val isLoadingHistory: Boolean = false,
    val totalRetur: Double = 0.0,

    // Transaksi baru (dikosongkan ReturJualViewModel.newTransaction)
    val rtno_r: String = "",
    val cashAmount: Double = 0.0,
    val selectedItem: ReturJualModel? = null,
    val showPrint: Boolean = false,
    val printLines: List<ReturJualModel> = emptyList(),
    val printHead: ReturJualHeadModel? = null,
    val printPayments: List<String> = emptyList(),
    val invoiceSearchQuery: String = "",
    val productSearchResults: List<v_BarangModel> = emptyList(),
    val productSearchQuery: String = "",

    // Pembayaran: akun kas retur tunai, metode non-tunai
    val kdKas: String? = null,
    val isNonTunai: Boolean = false,

    // Tanggal expired baris keranjang
    val cartActiveItemIndex: Int = -1,
    val showTglExpiredPicker: Boolean = false,

    // Cari barang untuk batch
    val batchSearchQuery: String = "",
    val isBatchSearching: Boolean = false,
    val isBatchDropdownActive: Boolean = false,
    val batchSearchResults: List<v_BarangModel> = emptyList(),
    val batchAppliedSearchTerm: String = "",
    val isBatchLoading: Boolean = false,
) {
    // None lets focus be cleared explicitly, which is different from a null target.
    enum class FocusTarget { None, Barcode, Qty, Harga, Satuan }

    // ── DPP / PPN / TOTAL BAYAR RETUR ──

    /** Total DPP yang masuk basis PPN. Hanya barang BKP. */
    val dpp: Double
        get() = cartItems.filter { it.bkp == 1 }.sumOf { it.subHarga ?: 0.0 }

    /** Total PPN barang BKP; 0 bila ppnRate tidak diisi. */
    val ppnAmount: Double
        get() = if (ppnRate <= 0.0) 0.0 else pisahPpn(dpp, tipePpn, ppnRate).ppn

    /** Subtotal seluruh barang di keranjang. */
    val grandTotal: Double
        get() = cartItems.sumOf { it.subHarga ?: 0.0 }

    /** Nominal retur; PPN ditambahkan kecuali tipe INCLUDED / NON_PPN. */
    val totalBayar: Double
        get() = when (tipePpn.trim().uppercase()) {
            "INCLUDED", "NON_PPN" -> grandTotal  // INCLUDED:grand sudah incl.; NON_PPN:ppn not applicable
            else                  -> grandTotal + ppnAmount
        }

    /** Nominal non-tunai di header retur. */
    val nonTunai: Double
        get() = returHead.nonTunai ?: 0.0

    /** Sisa tunai = total bayar dikurangi non-tunai. */
    val tunaiComputed: Double
        get() = totalBayar - nonTunai

    // ── METODE POTONG NOTA - INPUT TDK SEMESTINYA ──
    //
    // Dipakai sebagai guard saat Simpan.

    /** Metode potong nota tapi faktur asal kosong. */
    val potongNotaTanpaFaktur: Boolean
        get() = metodeBayar == "potong_nota" && fakturPotong?.noTrx.isNullOrBlank()

    /** Saat potong nota nominal tunai/non-tunai wajib 0. */
    val nominalTerisiSaatPotongNota: Boolean
        get() = metodeBayar == "potong_nota" &&
                ((returHead.tunai ?: 0.0) > 0.01 || (returHead.nonTunai ?: 0.0) > 0.01)

    // ── QTY RETUR VS NOTA ASAL ──

    /**
     * Daftar barang di keranjang yang total qty returnya (per unit) melebihi
     * qty unit tersebut di nota asal.
     * Kosong jika tidak ada nota asal terhubung.
     */
    val barisMelebihiNota: List<String>
        get() {
            // With no source note linked there is no limit to check against, so every cart line
            // passes.
            if (barisNotaAsal.isEmpty()) return emptyList()
            // Kelompokkan qty keranjang per unitId (baris tanpa unit: per kode barang) lalu
            // bandingkan dengan qty unit/barang itu di nota asal.
            return cartItems
                .groupBy { (it.unitId?.takeIf { u -> u.isNotBlank() } ?: "") to it.kodeBarang }
                .mapNotNull { (_, items) ->
                    val unitId = items.first().unitId?.takeIf { it.isNotBlank() }
                    val kode = items.first().kodeBarang
                    // A unit (or product) not found on the source note is skipped here rather
                    // than reported as over the limit.
                    if (barisNotaAsal.none { it.kodeBarang == kode || (unitId != null && it.unitId == unitId) }) return@mapNotNull null
                    val batas = if (unitId != null) barisNotaAsal.qtyNotaUntukUnit(unitId, kode)
                        else barisNotaAsal.filter { it.kodeBarang == kode }.sumOf { it.qty }
                    val total = items.sumOf { it.qty ?: 0.0 }
                    // The 0.0001 tolerance absorbs floating-point drift from summing Double
                    // quantities, so a cart total of 3.0 built from 1.1 + 1.9 is not flagged
                    // against a note quantity of 3.0.
                    if (total > batas + 0.0001) {
                        "${items.first().namaBarang ?: unitId ?: kode} (di nota ${formatInputNumber(batas)})"
                    } else null
                }
        }

    /**
     * Validasi saat Simpan. Pesan pelanggaran pertama, null bila aman.
     */
    val pesanValidasiSimpan: String?
        get() = when {
            // Saving is refused while the cart is empty; a null result from this property means
            // every rule passed.
            cartItems.isEmpty() ->
                "Keranjang retur masih kosong."
            // Order matters: the first matching rule supplies the message, so an empty cart is
            // reported before quantity limits, and limits before the note-deduction payment
            // checks.
            barisMelebihiNota.isNotEmpty() ->
                "Qty retur melebihi qty pada nota asal: ${barisMelebihiNota.joinToString(", ")}. Retur tidak boleh lebih banyak daripada yang dijual di nota itu."
            // A blank invoice number counts as missing, the same as a null selected invoice.
            potongNotaTanpaFaktur ->
                "Metode Potong Nota: Nota Jual (Faktur Asal) tidak boleh kosong - tekan 'Cari Faktur' lalu pilih nota penjualan customer yang piutangnya dipotong."
            // The 0.01 threshold treats tiny leftover amounts from Double arithmetic as empty, so
            // only a real cash or non-cash amount blocks saving under note deduction.
            nominalTerisiSaatPotongNota ->
                "Metode Potong Nota: Nominal harus kosong (tidak ada uang kembali). Kosongkan Nominal Tunai/Non-Tunai sebelum menyimpan."
            else -> null
        }
}
