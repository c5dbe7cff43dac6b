/*
 * Holds every value the cashier sale and sales order screens show or edit, as one immutable data
 * class, so the view model replaces it with copy() rather than changing fields. Most fields are
 * raw text exactly as typed, flags for which dialog is open, and lists loaded from the database.
 * The totals at the bottom are getters with no backing field: each read re-parses the input
 * strings and re-sums cartItems, so they always follow the latest copy. The chain runs from
 * subTotal and discAkhir into totalBarang, then to the PPN split and grandTotal, and ends with the
 * payment figures and change.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.pajak.pisahPpn
import snr.keikopos.shared.repository.PendingJual

/** State layar Penjualan (kasir) dan Sales Order. */
data class PenjualanState(
    val mode: TrxMode = TrxMode.TRX,
    val noTrx: String = "",
    // ── Input barang ──
    val kodeInput: String = "",
    val kodeInputRefresh: Int = 0,
    val qtyInput: String = "1",
    val hargaInput: String = "",
    val itemDiscInput: String = "0",
    val activeBarang: v_BarangModel? = null,
    val activeKonversi: Double? = null,
    val availableSatuan: List<BarangMultiPriceModel> = emptyList(),
    val selectedSatuan: String = "",
    val availableLokasi: List<String> = emptyList(),
    val selectedLokasi: String = "",
    val cartItems: List<JualDetailModel> = emptyList(),
    val focusTarget: FocusTarget = FocusTarget.Kode,
    // ── Ubah baris keranjang ──
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHargaInput: String = "",
    val editDiscountInput: String = "",
    val showEditItemDialog: Boolean = false,
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",
    val editVarianId: String? = null,
    val editLowestHarga: Double = 0.0,
    val editAvailableVarian: List<BarangVarianEntity> = emptyList(),
    val showVarianPicker: Boolean = false,
    // ── Varian / unit (IMEI) / batch barang aktif ──
    val showVarianPills: Boolean = false,
    val availableVarian: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",
    val showUnitPills: Boolean = false,
    val availableUnit: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",
    val noBatchInput: String = "",
    val showUnitPicker: Boolean = false,
    val unitPickerItems: List<BarangUnitEntity> = emptyList(),
    val selectedUnit: BarangUnitEntity? = null,
    val unitSearchQuery: String = "",
    val unitHargaTerendah: Double = 0.0,
    // ── Stok kosong (aturan PERINGATI): tanya dulu, lanjut sekali ──
    val stokKosongShowWarning: Boolean = false,
    val stokKosongMessage: String = "",
    val stokKosongConfirmLanjut: Boolean = false,
    // ── Isian lain yang dikosongkan setelah barang masuk keranjang ──
    val selectedMultiPrice: BarangMultiPriceModel? = null,
    val multiPriceInput: String = "",
    val catatanInput: String = "",
    val tierPilihan: List<BarangMultiPriceModel> = emptyList(),
    val tierInput: String = "",
    val selectedResep: ResepHeadEntity? = null,
    val resepInput: String = "",
    val selectedDokter: String? = null,
    val dokterInput: String = "",
    val stagedImportItems: List<JualDetailModel> = emptyList(),
    val importInput: String = "",
    val hpInclude: List<JualDetailModel> = emptyList(),
    val isCalculating: Boolean = false,
    // ── Setelan kasir ──
    val manualPrice: Boolean = false,
    val flexiblePrice: Boolean = false,
    val sellBelowLowest: Boolean = true,
    val autoQty: Boolean = true,
    val autoDisc: Boolean = true,
    val jualStokKosong: String = "PERINGATI",
    val autoSatuan: Boolean = true,
    // ── Pelanggan ──
    val customerKode: String = "",
    val customerNama: String = "UMUM",
    val customerTipe: String? = null,
    val customerTermin: Int = 0,
    val customerSaldo: Double = 0.0,
    val showFindCustomer: Boolean = false,
    val customerList: List<CustomerModel> = emptyList(),
    // ── Cari barang ──
    val showFindBarang: Boolean = false,
    val findBarangQuery: String = "",
    val findBarangList: List<v_BarangModel> = emptyList(),
    // ── Pembayaran ──
    val discAkhirInput: String = "",
    val bayarInput: String = "",
    val nonTunaiInput: String = "",
    val metodeBayar: String = MetodeBayarJual.TUNAI,
    val selectedBank: String = "",
    /** Mesin EDC dari master EDC (akun 111102…), entri `kode - nama bank`; [selectedBank] kodenya. */
    val availableBanks: List<String> = emptyList(),
    val noKartu: String = "",
    val isSaving: Boolean = false,
    val bayarError: String? = null,
    val bayarLastMoneyFieldText: String? = null,
    val bayarDetailPayRefMethodName: String? = null,
    val bayarDetailPayElectronicReferenceNo: String = "",
    val showCancelConfirm: Boolean = false,
    val lastNotaFile: String? = null,
    // ── Riwayat ──
    val showHistory: Boolean = false,
    val historyList: List<JualHeadModel> = emptyList(),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,
    val expandedDetails: Map<String, List<JualDetailModel>> = emptyMap(),
    val voidIndex: Int = -1,
    val voidAlasan: String = "",
    // ── Pending ──
    val showPendingList: Boolean = false,
    val pendingList: List<PendingJual> = emptyList(),
    // ── Sales order ──
    val sumberSoOrder: String? = null,
    val soCatatan: String = "",
    val soTglKirim: String = "",
    /** Status order yang dibuka (OPEN, BATAL); [soReadOnly] bila sudah jadi nota (hanya dilihat). */
    val soStatus: String = "OPEN",
    val soReadOnly: Boolean = false,
    /** Baris order yang melebihi stok lokasinya (order tetap boleh disimpan). */
    val soStokWarning: List<String> = emptyList(),
    val showSalesOrderPicker: Boolean = false,
    // ── PPOB ──
    val showPpob: Boolean = false,
    val ppobNomor: String = "",
    val ppobList: List<MoPulPriceListEntity> = emptyList(),
    val ppobInfo: String = "",
    val ppobBusy: Boolean = false,
    // ── PPN: tarif perusahaan PKP (0 = tanpa PPN), tipe dari setelan tipe_ppn ──
    val ppnRate: Double = 0.0,
    val tipePpn: String = "EXCLUDED",
    // ── Pesan ──
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
) {
    /** Jumlah subtotal baris keranjang. */
    val subTotal: Double get() = cartItems.sumOf { it.subTotal ?: 0.0 }
    // Parsed from the typed text on every read, then subtracted from subTotal in totalBarang,
    // which floors at zero. Example: rows summing 100000 with discAkhirInput "10000" give
    // totalBarang 90000; if BKP rows make up 60000 of that subtotal, ppnTerpisah passes 60000 ×
    // 90000 / 100000 = 54000 to pisahPpn, so the final discount is shared in proportion to row
    // value. An empty cart (subTotal 0) sends 0 to pisahPpn instead of dividing by zero.
    val discAkhir: Double get() = toDoubleLocale(discAkhirInput)
    /** Jumlah diskon baris keranjang. */
    val discountTotal: Double get() = cartItems.sumOf { it.subDiscount ?: 0.0 }
    /** Nilai barang setelah diskon akhir. */
    val totalBarang: Double get() = (subTotal - discAkhir).coerceAtLeast(0.0)
    /** Bagian barang BKP dari [totalBarang] (diskon akhir terbagi menurut nilai baris), dipisah PPN-nya. */
    val ppnTerpisah get() = pisahPpn(
        if (subTotal <= 0.0) 0.0 else cartItems.filter { it.bkp == 1 }.sumOf { it.subTotal ?: 0.0 } * totalBarang / subTotal,
        tipePpn, ppnRate)
    /** Tagihan: PPN ditambahkan kecuali tipe INCLUDED / NON_PPN, seperti retur jual. */
    val grandTotal: Double get() = when (tipePpn.trim().uppercase()) {
        "INCLUDED", "NON_PPN" -> totalBarang
        else -> totalBarang + ppnTerpisah.ppn
    }
    // Cash part of the payment, read from bayarInput. saveTransaction also uses it as the upper
    // limit on the change it stores.
    val bayar: Double get() = toDoubleLocale(bayarInput)
    // Non-cash part. The view model switches metodeBayar to NON_TUNAI when this becomes positive
    // while the method is TUNAI.
    val nonTunai: Double get() = toDoubleLocale(nonTunaiInput)
    // Both parts together. saveTransaction compares this with grandTotal and allows 0.005 of
    // slack.
    val totalBayar: Double get() = bayar + nonTunai
    // Signed and not clamped, so it is negative while the bill is underpaid. Example: grandTotal
    // 99000 with bayar 50000 and nonTunai 60000 gives 11000; with only nonTunai 90000 it gives
    // -9000. The saved nota computes its own change, which is limited to the cash amount.
    val kembali: Double get() = totalBayar - grandTotal

    // TRX is a cashier sale and SO a sales order. The view model receives the mode when it is
    // built, and the mode decides which number series nomorBaru draws from and whether
    // saveTransaction stores a nota or an order.
    enum class TrxMode { TRX, SO }

    // Input the screen should move focus to. The view model sets Qty after a product is activated,
    // Kode after the cart is cleared or the search closes, and Bayar when payment is short.
    enum class FocusTarget { None, Kode, Qty, Harga, Disc, Customer, Bayar }
}
