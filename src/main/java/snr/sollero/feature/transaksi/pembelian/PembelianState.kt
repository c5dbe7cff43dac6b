/*
 * Holds the whole state of the purchase-entry screen as one immutable value: the cart and its
 * per-row units, payment and discount inputs, supplier and location pickers, paged purchase
 * history, date filters, dialogs and toasts, draft and import data, and assistant settings. Every
 * property is a val with a default, so an empty instance is a valid starting screen. A change
 * means building a new instance, which the data class's generated copy() allows one field at a
 * time. The nested FocusTarget enum names the input that should take keyboard focus next.
 */
package snr.sollero.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel

/**
 * Equality is generated over every property, so two states differ as soon as any one field
 * differs. That is why a counter such as unitFocusBarcodeTrigger can force a new state just by
 * being incremented, even when nothing else changes. Many collections are typed List<Any>,
 * Set<Any> or Map<Any, Any>, so the compiler checks nothing about their elements and readers must
 * cast them. The status fields hold the strings "1" and "0", not booleans. Index fields default to
 * -1, which lies outside every list index. periodeTerpilih and isCustomPeriode are separate
 * fields, so the code that updates them has to keep them consistent.
 */
data class PembelianState(
    // Main Grid & Data
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false, // Loading untuk persiapan data simpan
    val isLoading: Boolean = false,
    val isHistoryLoading: Boolean = false, // Loading khusus saat tarik/scroll riwayat (Pagination)
    val isCardPayment: Boolean = false, // Toggle mode pembayaran Kartu
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 100, // Pagination 100 items per fetch
    // Header Transaksi & Filter
    val beliHead: BeliHeadModel = BeliHeadModel(""),
    val cartItems: List<BeliDetailModel> = emptyList(),

    // State Untuk Fitur Expandable Cart Item
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = -1,
    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "",
    val unitFocusBarcodeTrigger: Int = 0, // Trigger untuk memaksa fokus ke barcode

    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",

    val supplierQuery: String = "",
    val lokasiQuery: String = "",
    val noFaktur: String = "",
    val keterangan: String = "",
    val tunaiAmount: Double = 0.0,
    val nonTunaiAmount: Double = 0.0,
    val metodeBayar: String = "CASH",
    val tanggalJatuhTempo: String? = null,
    val nomorKartu: String? = null,

    // Manajemen Supplier Baru
    val namaSupplier: String? = null,
    val alamatSupplier: String? = null,
    val teleponSupplier: String? = null,
    val kodeSupplierBaru: String? = null,
    val daftarPilihan: List<Any> = emptyList(),
    val selectedKodes: Set<Any> = emptySet(),
    val riwayatCari: List<Any> = emptyList(),

    // Flags & Config
    val isEditMode: Boolean = false,
    val kodeScan: String = "",
    val isPrintEnabled: Boolean = false,
    val namaPelanggan: String = "",
    val alamatPelanggan: String = "",
    val teleponPelanggan: String = "",
    val kursRate: Double = 1.0,
    val diskonPersen1: Double = 0.0,
    val diskonPersen2: Double = 0.0,
    val diskonAkhirPersen: Double = 0.0,
    val isPpnEnabled: Boolean = false,

    // UI State
    val selectedTabIndex: Int = -1,
    val pesanError: String = "",
    val pesanSukses: String = "",
    val daftarBayar: List<Any> = emptyList(),
    val selectedBarang: BarangModel? = null,
    val daftarDiskon: List<Any> = emptyList(),
    val rasioKonversi: Double = 1.0,

    // Transaction Tracking & Toast
    val kodeTransaksi: String? = null,
    val keteranganToast: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val isToastVisible: Boolean = false,

    val editHead: BeliHeadModel? = null,

    val daftarHapus: List<Any> = emptyList(),

    // PERSIAPAN UNTUK FITUR DRAFT
    val mapDraft: Map<Any, Any> = emptyMap(),
    val isDraftLoaded: Boolean = false,

    // UI Interaction State
    val isConfirmDialogOpen: Boolean = false,
    val isDeleteDialogOpen: Boolean = false,
    val isPrintDialogOpen: Boolean = false,
    val isUnitDialogOpen: Boolean = false,
    val isLokasiDialogOpen: Boolean = false,
    val isSupplierDialogOpen: Boolean = false,
    val headBaru: BeliHeadModel? = null,
    val isBarcodeFocused: Boolean = false,

    // STATUS PERSISTENSI
    val tempEntity: TempTransaksiEntity? = null,
    val isTempLoaded: Boolean = false,

    // Visual & Interaction
    val tempKode: String? = null,
    val tempNama: String? = null,
    val tempHarga: Double = 0.0,
    val focusTarget: FocusTarget? = null,
    val tempDisc: Double = 0.0,
    val tempUnits: Map<Any, Any> = emptyMap(),
    val tempTotal: Double = 0.0,
    val tempItems: List<Any> = emptyList(),
    val isTempSaving: Boolean = false,
    val activeIndex: Int = -1,

    // Komponen Log & Audit
    val statusAktif: String = "1",
    val statusDraft: String = "0",
    val statusLunas: String = "0",
    val statusKirim: String = "0",
    val kodeLama: String = "",
    val kodeBaru: String = "",
    val isKunciEdit: Boolean = false,
    val daftarLog: List<Any> = emptyList(),
    val pesanLog: String? = null,

    // Summary Log
    val ringkasanLog: String = "",
    val isLogVisible: Boolean = false,

    // Data Otentikasi
    val authState: AuthState = AuthState(),
    val daftarUser: List<Any> = emptyList(),
    val daftarRole: List<Any> = emptyList(),
    val daftarIzin: List<Any> = emptyList(),

    val jumlahItem: Int = 0,
    val catatanItem: String = "",
    val nilaiHpp: Double = 0.0,
    val nilaiHargaJual1: Double = 0.0,
    val nilaiHargaJual2: Double = 0.0,
    val nilaiMargin: Double = 0.0,
    val statusPajak: String = "EXCLUDED",

    // Filter Tanggal
    val periodeTerpilih: String = "Hari Ini",
    val periodeOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val tanggalMulai: String = "",
    val tanggalSelesai: String = "",
    val isCustomPeriode: Boolean = false,
    val kodeFilter: String? = null,
    val isFilterAktif: Boolean = false,
    val daftarFilter: List<Any> = emptyList(),

    // MINI AI
    val isAiEnabled: Boolean = false, // Tombol ON/OFF AI
    val daftarPesanAi: List<Any> = emptyList(),
    val pesanAi: String = "",
    val modelAi: String = "agnes/agnes-3.0-flash", // Model selection
    val daftarAsisten: List<String> = listOf("Agnes"), // Persona selector data
    val urlAiChat: String = "https://ai-gateway.example/v1/chat/completions", // API endpoint
    val isAiLoading: Boolean = false,
    val isAiError: Boolean = false,
    val isAiSaved: Boolean = false,
    val isAiDraft: Boolean = false,
    val isAiPreview: Boolean = false,

    val unitImportData: UnitImportData? = null,
    val unitImportPesan: String? = null,

    // IMPORT UNIT
    val daftarImport: List<Any> = emptyList(),
    val daftarImportGagal: List<Any> = emptyList(),
    val isImportMode: Boolean = false,
    val importKodeSet: Set<Any> = emptySet(),
    val importMap: Map<Any, Any> = emptyMap(),
    val isImportSaving: Boolean = false,
    val importIndex: Int = -1,
    val importPesan: String = "",
    val importFile: String = "",
    val importTotal: Double = 0.0,
    val satuanDefault: String = "PCS",
    val importHarga: Double = 0.0,
    val isImportLokal: Boolean = false,

    // IMPORT LOKAL
    val daftarLokal: List<Any> = emptyList(),
    val lokalKode: String? = null,
    val lokalNama: String? = null,
    val lokalSatuan: String? = null,
    val lokalCatatan: String? = null,
    val lokalHarga: Double? = null,
    val lokalDiskon: Double? = null,
    val lokalPpn: Double? = null,
    val lokalBarcode: String? = null,
    val lokalKategori: String? = null,
    val lokalStok: Double? = null,
    val lokalMinStok: Double? = null,
) {
    // Names the input that should take keyboard focus next. focusTarget is nullable in the state,
    // so null and None may both mean that no focus move is requested; handlers should treat them
    // the same. Reordering or renaming entries is safe only if nothing stores the ordinal or the
    // name.
    enum class FocusTarget {
        /**
         * As the first entry, None has ordinal 0 and comes first in entries. Inserting an entry
         * above it shifts every ordinal.
         */
        None,
        /**
         * The separate unitFocusBarcodeTrigger counter in the state also asks for barcode focus.
         * This class does not define how the two relate.
         */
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
}
