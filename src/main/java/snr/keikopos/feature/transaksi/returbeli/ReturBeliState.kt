package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.qtyNotaUntukUnit
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.pajak.pisahPpn

data class ReturBeliState(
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
    val historyResult: PagedResultModel<ReturBeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 100,
    val returHead: ReturBeliHeadModel = ReturBeliHeadModel("", ""),
    val cartItems: List<ReturBeliModel> = emptyList(),
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHarga: Double = 0.0,
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val showDetailModal: Boolean = false,
    val selectedDetail: ReturBeliHeadModel? = null,
    val listDetailItems: List<ReturBeliModel> = emptyList(),
    val isSupplierInfoExpanded: Boolean = true,
    val showFindBarangModal: Boolean = false,
    /** Modal "Pilih Nota Beli (Faktur Asal)". */
    val showPilihFaktur: Boolean = false,
    val listFakturBelumLunas: List<FakturPilihan> = emptyList(),
    val memuatFaktur: Boolean = false,
    val fakturPotong: FakturPilihan? = null,
    /** Baris nota asal supplier — untuk batas qty retur. */
    val barisNotaAsal: List<BarisNotaAsal> = emptyList(),
    val focusRequesterTarget: FocusTarget? = null,
    val totalSum: Double = 0.0,
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    // Accordion Detail State
    val expandedNoTrx: String? = null,
    val expandedDetails: Map<String, List<ReturBeliModel>> = emptyMap(),
    val tampilkanYangDihapus: Boolean = false,
    val authState: AuthState = AuthState(),

    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // Pilihan unit (item serial).
    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",
    /** No. DO unit terpilih. */
    val selectedUnitNoDo: String? = null,
    /** Id unit yang sedang diedit. */
    val editUnitId: String? = null,

    // Pajak
    val ppnRate: Double = 0.0,
    val inputTipePpn: String = "EXCLUDED",

    // true = PPN ikut diretur.
    val ppnIkutDiretur: Boolean = true,

    // Status PKP transaksi ini.
    val pkpAktif: Boolean = true,

    // Opsi non-PKP: potong PPN dari nominal retur (tarif default 11%).
    val ppnReturRate: Double = 0.0,
    val potongPpnNonPkp: Boolean = false,

    // Riwayat
    val isHistoryLoading: Boolean = false,

    // Transaksi baru (dikosongkan ReturBeliViewModel.newTransaction)
    val currentCashPayAmount: Double = 0.0,
    val addItemMessage: String? = null,
    val itemSearchResults: List<v_BarangModel> = emptyList(),
    val similarSearchItemId: String? = null,
    val discFaktur: Double = 0.0,
    val savePrintAfterSave: Boolean = false,
    val showSaveDialog: Boolean = false,
    val selectedItemIds: List<String> = emptyList(),
    val manualPromos: List<String> = emptyList(),
    val lastCreatedRbNo: String = "",
    val stockMode: String = "EXCLUDED",

    // Isian barang (dikosongkan setelah barang ditambahkan)
    val barangResults: List<v_BarangModel> = emptyList(),
    val showAutoCompleteMrn: Boolean = false,
    val noBatchPerRow: List<String> = emptyList(),
    val error: String? = null,
) {
    // Sets which input gets keyboard focus next; null in focusRequesterTarget means no change is
    // requested.
    enum class FocusTarget { None, Barcode, Qty, Harga, Satuan }

    // Only lines marked bkp == 1 count as the tax base; NON_PPN gives a base of 0 whatever the
    // lines say.
    val dpp: Double get() =
        if (inputTipePpn == "NON_PPN") 0.0
        else cartItems.filter { it.bkp == 1 }.sumOf { it.subHarga ?: 0.0 }
    // A rate of zero or below yields no VAT and pisahPpn is not called.
    val ppnAmount: Double get() = if (inputTipePpn == "NON_PPN" || ppnRate <= 0) 0.0 else pisahPpn(dpp, inputTipePpn, ppnRate).ppn

    val grandTotal: Double get() = cartItems.sumOf { it.subHarga ?: 0.0 }

    // Potongan PPN hanya berlaku bila non-PKP.
    val potongPpnNonPkpAktif: Boolean get() = !pkpAktif && potongPpnNonPkp
    // A rate of zero or below falls back to 11%.
    val tarifPotongPpn: Double get() = if (ppnReturRate > 0.0) ppnReturRate else 11.0
    // Divisor that strips VAT from a VAT-inclusive amount: at the default 11%, a line of 111.00
    // becomes 111.00 / 1.11 = 100.00. It is 1.0 when the deduction is off, so the amounts pass
    // through unchanged.
    private val faktorPotongPpn: Double get() = if (potongPpnNonPkpAktif) 1.0 + tarifPotongPpn / 100.0 else 1.0

    /** Total tanpa PPN per baris (dibulatkan 2 desimal). Sama dengan grandTotal bila potongan mati. */
    val grandTotalTanpaPpn: Double get() = cartItems.sumOf { bulatkan2((it.subHarga ?: 0.0) / faktorPotongPpn) }

    /** PPN yang dipotong dari nominal retur; 0 bila potongan mati. */
    val ppnNonPkpDipotong: Double get() = if (!potongPpnNonPkpAktif) 0.0 else bulatkan2(grandTotal - grandTotalTanpaPpn)

    /**
     * Total Dibayar (harga nett).
     * - non-PKP: potongPpnNonPkp MENGGANTI perilaku PPN otomatis → totalBayar akhir = grandTotalTanpaPpn.
     * - PKP (pkpAktif): perilaku PPN otomatis di bawah TIDAK diubah.
     */
    val totalBayar: Double get() = when {
        // Non-PKP: tanpa tambahan PPN, opsional dipotong.
        !pkpAktif -> if (potongPpnNonPkpAktif) grandTotalTanpaPpn else grandTotal
        // INCLUDED / NON_PPN: harga sudah mencakup PPN atau tanpa PPN → total = grandTotal, tanpa tambah PPN.
        inputTipePpn == "INCLUDED" || inputTipePpn == "NON_PPN" -> grandTotal
        // EXCLUDED: tambah PPN bila PPN ikut diretur.
        ppnIkutDiretur -> grandTotal + ppnAmount
        else -> grandTotal
    }

    // Potong Nota wajib memilih faktur asal.
    val potongNotaTanpaFaktur: Boolean
        get() = metodeBayar == "potong_nota" && fakturPotong?.noTrx.isNullOrBlank()
    // True bila ada nominal tunai/non-tunai yg sudah terisi → potong nota harus pakai nilai 0.
    val nominalTerisiSaatPotongNota: Boolean
        get() = metodeBayar == "potong_nota" &&
            ((returHead.tunai ?: 0.0) > 0.01 || (returHead.nonTunai ?: 0.0) > 0.01)

    /** Non-Tunai (nominal dibayar pakai non-tunai). */
    val nonTunai: Double get() = returHead.nonTunai ?: 0.0
    /** Tunai (uang kembali) = Total Dibayar − Non-Tunai. */
    val tunaiComputed: Double get() = totalBayar - nonTunai

    /**
     * Guard batas retur: baris (per unit, atau per barang) yang qty retur-nya melebihi qty nota asal.
     * Cegah retur lebih banyak daripada yang tercatat di nota pembelian supplier.
     */
    val barisMelebihiNota: List<String> get() {
        // With no source invoice lines loaded there is nothing to check against, so no line is
        // ever flagged.
        if (barisNotaAsal.isEmpty()) return emptyList()
        // Lines sharing a unitId (lines without one: sharing a product) are summed, because the
        // limit applies to the unit's (product's) total return, not each line.
        return cartItems
            .groupBy { (it.unitId?.takeIf { u -> u.isNotBlank() } ?: "") to it.kodeBarang }
            .mapNotNull { (_, items) ->
                val unitId = items.first().unitId?.takeIf { it.isNotBlank() }
                val kode = items.first().kodeBarang
                // A unit (or product) not found on the invoice is not flagged here.
                if (barisNotaAsal.none { it.kodeBarang == kode || (unitId != null && it.unitId == unitId) }) return@mapNotNull null
                val batas = if (unitId != null) barisNotaAsal.qtyNotaUntukUnit(unitId, kode)
                    else barisNotaAsal.filter { it.kodeBarang == kode }.sumOf { it.qty }
                val total = items.sumOf { it.qty ?: 0.0 }
                // The 0.0001 margin absorbs floating-point error when summing fractional
                // quantities, so a total equal to the invoice qty is not rejected; only a real
                // excess adds an entry, labelled with the item name or the unit id if the name is
                // null.
                if (total > batas + 0.0001) "${items.first().namaBarang ?: unitId ?: kode} (di nota ${formatInputNumber(batas)})" else null
            }
    }

    /** Pesan alasan simpan ditolak, atau null bila validasi lolos (aman disimpan). */
    val pesanValidasiSimpan: String? get() = when {
        cartItems.isEmpty() ->
            "Keranjang retur masih kosong."
        barisMelebihiNota.isNotEmpty() ->
            "Qty retur melebihi qty pada nota asal: ${barisMelebihiNota.joinToString(", ")}. Retur tidak boleh lebih banyak daripada yang dibeli di nota itu."
        potongNotaTanpaFaktur ->
            "Metode Potong Nota: Nota Beli (Faktur Asal) tidak boleh kosong — tekan 'Cari Faktur' lalu pilih nota pembelian supplier yang hutangnya dipotong."
        nominalTerisiSaatPotongNota ->
            "Metode Potong Nota: Nominal harus kosong (tidak ada uang kembali). Kosongkan Nominal Tunai/Non-Tunai sebelum menyimpan."
        else -> null
    }
}
