/*
 * Drives the cashier and sales order screen by replacing one immutable PenjualanState through
 * copy() from coroutines on the Main dispatcher, so Compose redraws each time state is reassigned.
 * UI callbacks either edit state directly or launch work in scope that reads repositories and the
 * database, writes the results back and reports through notify(). Adding products by code or from
 * search always passes through addToCartMutex. Tier price memory lives in plain collections
 * outside state, and kosongkan() clears it. Saving a nota, a pending cart or a sales order works
 * from a snapshot of state taken when the call starts, then on success resets the cart and draws a
 * new number.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.toCartModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.shared.network.IAKResponse
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

/**
 * View model kasir Penjualan (dan Sales Order, [PenjualanState.TrxMode.SO]): keranjang dari kode/
 * barcode atau pencarian, harga menurut tipe customer dan harga tier, pembayaran, simpan nota
 * (stok turun per lokasi dan satuan dasar), cetak struk, riwayat dengan cetak ulang dan batal,
 * keranjang pending, dan sales order.
 */
class PenjualanViewModel(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    mode: PenjualanState.TrxMode = PenjualanState.TrxMode.TRX,
    trxNo: String? = null,
    private val receiptService: ReceiptService = ReceiptService(),
) {
    /**
     * Repository references are read from the switcher once, when this instance is built, and are
     * kept for its whole life.
     */
    val barangRepository = repositorySwitcher.barangRepository
    val jualRepository = repositorySwitcher.jualRepository
    val jualOrderRepository = repositorySwitcher.jualOrderRepository
    private val customerRepository = repositorySwitcher.customerRepository
    private val lokasiRepository = repositorySwitcher.lokasiRepository
    val mopulPrepaidRepository = repositorySwitcher.mopulPrepaidRepository

    /** Main dispatcher: tulisan state tetap di thread UI; clear() membatalkan semuanya. */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Backed by Compose state, so reassigning the whole object is what triggers recomposition. It
     * starts with only the mode set, and init fills in the rest.
     */
    var state by mutableStateOf(PenjualanState(mode = mode))

    /** Tambah barang dijalankan berurutan (FIFO) walau Enter ditekan cepat. */
    val addToCartMutex = Mutex()

    /** Harga multi-satuan per kode barang (huruf besar) untuk harga tier kuantitas. */
    val tierMultiPrice = mutableMapOf<String, List<BarangMultiPriceModel>>()
    /**
     * Keyed by cart row id. hargaUlangKeranjang drops a row's entry when it re-prices that row,
     * and kosongkan empties both collections. These are plain collections, not Compose state, so
     * changing them alone redraws nothing.
     */
    val tierHargaSebelum = mutableMapOf<String, Double>()
    /**
     * Row ids whose price counts as set by hand; hargaUlangKeranjang leaves those rows unchanged.
     */
    val tierHargaManual = mutableSetOf<String>()

    /** Dinaikkan saat baris keranjang dibuka untuk diubah (daftar keranjang menggulung ke bawah). */
    var scrollToBottomTrigger by mutableStateOf(0L)
    val helperHarga = HelperHarga
    val settingRepository = AppSettingService()

    init {
        // Loads locations, EDC accounts, cashier settings and PPN settings, then draws a
        // transaction number. Each lookup that can fail either falls back to an empty list or is
        // skipped, so the screen still opens.
        scope.launch {
            val setelan = AppSettingService()
            // If the location list cannot be loaded it stays empty, and then selectedLokasi stays
            // empty even when the session has a location.
            val lokasi = runCatching { lokasiRepository.getLokasiList().map { it.kode } }.getOrDefault(emptyList())
            val lokasiSesi = sessionManager.lokasi
            // EDC: akun hidup di bawah header 111102, seperti daftar layar master EDC.
            val edc = runCatching {
                // first() takes only the current emission of the account flow, so accounts added
                // later do not appear in this list.
                repositorySwitcher.coARepository.getAllAkun().first()
                    .filter { it.headerId == 111102 && it.isDeleted == 0 }
                    .map { "${it.kodeAkun} - ${it.nama}" }
            }.getOrDefault(emptyList())
            // A missing AUTO_QTY or AUTO_DISC setting counts as on, because the default is "1".
            // MANUAL_PRICE and FLEXIBLE_PRICE count as off unless the stored text is exactly "1".
            state = state.copy(
                availableBanks = edc,
                availableLokasi = lokasi,
                // Lokasi baris: pilihan kasir (lokasi sesi), kalau kosong lokasi barang (CartActions).
                selectedLokasi = lokasiSesi.takeIf { it in lokasi }.orEmpty(),
                manualPrice = setelan.getItem(AppSettingKeys.MANUAL_PRICE) == "1",
                flexiblePrice = setelan.getItem(AppSettingKeys.FLEXIBLE_PRICE) == "1",
                autoQty = (setelan.getItem(AppSettingKeys.AUTO_QTY) ?: "1") == "1",
                autoDisc = (setelan.getItem(AppSettingKeys.AUTO_DISC) ?: "1") == "1",
                soTglKirim = LocalDate.now().toString(),
                historyStartDate = LocalDate.now().toString(),
                historyEndDate = LocalDate.now().toString(),
            )
            // PPN seperti retur jual: tarif perusahaan PKP, tipe dari setelan (bawaan EXCLUDED).
            runCatching { repositorySwitcher.perusahaanRepository.getPerusahaan() }.getOrNull()?.let { p ->
                state = state.copy(ppnRate = if (p.pkp == 1) p.ppnVal ?: 0.0 else 0.0,
                    tipePpn = setelan.getItem("tipe_ppn") ?: "EXCLUDED")
            }
            // Drawn before pickSalesOrder runs, because that method converts the order's rows
            // using state.noTrx as their transaction id.
            nomorBaru()
            // A non-blank trxNo opens that sales order straight away. In SO mode this replaces the
            // newly drawn number with the order's own number.
            if (!trxNo.isNullOrBlank()) pickSalesOrder(trxNo)
        }
    }

    /** Qty (satuan dasar) baris keranjang barang [kode] menjadi [qty], subtotal dihitung ulang. */
    fun updateItemQty(kode: String, qty: Double) {
        // Every row with this kodeBarang is recalculated with the same qty, not only the first
        // matching row.
        state = state.copy(cartItems = state.cartItems.map { if (it.kodeBarang == kode) it.recalculate(qty) else it })
    }

    /**
     * Cancels every coroutine launched in scope; rememberPenjualanViewModel calls this on dispose,
     * and anything launched afterwards never starts its body.
     */
    fun clear() = scope.cancel()

    fun notify(message: String, level: ToastLevel) {
        // Only one message is held, so a second notify before consumeToast replaces the first.
        state = state.copy(toastMessage = message, toastLevel = level)
    }

    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    private suspend fun nomorBaru() {
        // In SO mode the number comes from the order series, otherwise from the nota series. On
        // failure noTrx becomes empty and a Danger toast is shown.
        val no = runCatching {
            if (state.mode == PenjualanState.TrxMode.SO) jualOrderRepository.nextNoOrder() else jualRepository.nextNoTrx()
        }.getOrElse { notify("Gagal membuat nomor: ${it.message}", ToastLevel.Danger); "" }
        state = state.copy(noTrx = no)
    }

    fun updateFocusTarget(target: PenjualanState.FocusTarget) {
        state = state.copy(focusTarget = target)
    }

    // ── Input barang ────────────────────────────────────────────────────────────────────────────

    fun onKodeInputChange(value: String) {
        state = state.copy(kodeInput = value)
    }

    fun onQtyInputChange(value: String) {
        state = state.copy(qtyInput = value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    fun onHargaInputChange(value: String) {
        state = state.copy(hargaInput = value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    fun onItemDiscInputChange(value: String) {
        state = state.copy(itemDiscInput = value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    fun onSatuanChange(satuan: String) {
        // A satuan that is not in availableSatuan falls back to a conversion of 1.0.
        val pilih = state.availableSatuan.firstOrNull { it.satuan == satuan }
        // state is reassigned before the variant is picked again, so pilihVarian multiplies by the
        // new conversion. Example: a variant price of 5000 becomes hargaInput 60000 after
        // switching to a satuan with qty 12.
        state = state.copy(selectedSatuan = satuan, activeKonversi = pilih?.qty ?: 1.0)
        // Harga varian terpilih (bila ada) ikut satuan baru.
        state.availableVarian.firstOrNull { it.id == state.selectedVarianId }?.let(::pilihVarian)
    }

    fun onLokasiChange(lokasi: String) {
        // Changes only the location used for the next row; rows already in the cart keep their own
        // location.
        state = state.copy(selectedLokasi = lokasi)
    }

    /**
     * Cari barang dari kode/barcode yang diketik: kode barang, lalu barcode satuan lain (yang
     * sekaligus memilih satuannya), lalu barcode varian atau unit (yang memilih varian/unit itu).
     * Kode kosong membuka pencarian; kode tak dikenal membuka pencarian dengan kata itu.
     */
    fun addFromKodeInput(tambah: Boolean = state.autoQty) {
        // Trimmed before any lookup, so a code made only of spaces opens the search just like an
        // empty one.
        val kode = state.kodeInput.trim()
        if (kode.isEmpty()) {
            openFindBarang()
            return
        }
        scope.launch {
            // All lookups and the activation run inside the lock, so a second scan waits until the
            // first has set activeBarang and its satuan.
            addToCartMutex.withLock {
                // Prefers the product record for the currently selected location.
                val barang = barangRepository.getVBarangByKodePreferLokasi(kode, state.selectedLokasi)
                if (barang != null) {
                    // Barang aktif yang belum masuk keranjang (mis. satuan baru dipilih) tidak diaktifkan ulang: satuan/varian pilihan tetap.
                    // (Satuan terpilih kosong sesudah barang masuk keranjang; daftar satuan diisi lagi oleh modal Ubah.)
                    if (state.activeBarang?.kode == barang.kode && state.selectedSatuan.isNotBlank()) return@withLock
                    // aktifkanBarang returns true while a unit or variant still has to be chosen.
                    // Only when it returns false and tambah is set does the row go straight into
                    // the cart.
                    if (!aktifkanBarang(barang, null) && tambah) addItemToCart()
                    return@withLock
                }
                // Deleted multi-price rows are skipped; the first live match decides the satuan
                // passed to aktifkanBarang.
                val multi = DatabaseHelper.database.barangMultiPriceDao().selectByBarcode(kode).firstOrNull { it.isDeleted == 0 }
                val barangMulti = multi?.let { barangRepository.getVBarangByKodePreferLokasi(it.kode, state.selectedLokasi) }
                // Lalu barcode varian atau unit: barangnya aktif dan varian/unit itu terpilih, seperti pil varian dan Pilih Unit.
                val varian = if (barangMulti == null) runCatching { DatabaseHelper.sumberDataStok.varianBarcode(kode) }.getOrNull() else null
                val unit = if (barangMulti == null && varian == null) runCatching { DatabaseHelper.sumberDataStok.unitBarcode(kode) }.getOrNull() else null
                // The product is resolved from whichever of variant or unit matched, preferring
                // the selected location.
                val barangScan = (varian?.kodeBarang ?: unit?.kodeBarang)?.let { barangRepository.getVBarangByKodePreferLokasi(it, state.selectedLokasi) }
                if (barangMulti != null) {
                    // Barang itu masih aktif (mis. satuan lain baru dipilih): satuan pilihan tetap, seperti kode barang di atas.
                    if (state.activeBarang?.kode == barangMulti.kode && state.selectedSatuan.isNotBlank()) return@withLock
                    // The barcode's own satuan is preselected; for example, a BOX barcode
                    // activates the product already set to BOX.
                    if (!aktifkanBarang(barangMulti, multi.satuan) && tambah) addItemToCart()
                } else if (barangScan != null) {
                    // Varian itu masih terpilih (mis. satuan baru dipilih): satuan/varian pilihan tetap, seperti kode barang di atas.
                    if (varian != null && state.selectedVarianId == varian.id && state.selectedSatuan.isNotBlank()) return@withLock
                    // The result is ignored here because the scan already names the variant or
                    // unit, so the choice is made below instead of waiting for the user.
                    aktifkanBarang(barangScan, null)
                    // Unit hanya yang masih ditawarkan (TERSEDIA, belum di keranjang); selain itu daftar unit terbuka.
                    val unitBebas = state.unitPickerItems.firstOrNull { it.id == unit?.id }
                    // selectMultipleUnits receives just this one unit.
                    if (unitBebas != null) selectMultipleUnits(listOf(unitBebas))
                    else if (unit != null && state.cartItems.any { it.unitId == unit.id }) notify("Unit ${unit.barcode} sudah ada di keranjang", ToastLevel.Warning)
                    else if (unit != null) notify("Unit ${unit.barcode} tidak tersedia (${unit.status})", ToastLevel.Warning)
                    // A scanned variant is added at once when tambah is set, with its own price
                    // already placed in hargaInput by pilihVarian.
                    if (varian != null) { pilihVarian(varian); if (tambah) addItemToCart() }
                } else {
                    notify("Barang $kode tidak ditemukan", ToastLevel.Warning)
                    // activeBarang is cleared and the search dialog opens with the typed code as
                    // its query.
                    state = state.copy(activeBarang = null, showFindBarang = true, findBarangQuery = kode)
                }
            }
        }
    }

    /**
     * Jadikan [barang] barang aktif isian: satuan dasar + satuan lainnya, harga menurut customer.
     * Barang dengan unit TERSEDIA membuka daftar unit, barang bervarian menampilkan pilihan varian;
     * hasil true = masih menunggu pilihan itu, jadi belum langsung ditambahkan.
     */
    private suspend fun aktifkanBarang(barang: v_BarangModel, satuan: String?): Boolean {
        // A failed multi-price lookup is treated as having no extra satuan, which leaves only the
        // base satuan.
        val multi = runCatching { barangRepository.getMultiPriceByBarang(barang.kode) }.getOrDefault(emptyList())
        // Harga satuan dasar menurut customer terpilih: CartActions memakai harga satuan terpilih.
        val hargaDasar = getBestPriceForCustomer(barang, multi)
        // The base satuan row is built here rather than read from the table. It carries the
        // customer's price in both price fields and qty 1.0, and a product without a satuan gets
        // "PCS".
        val dasar = BarangMultiPriceModel("BASE-${barang.kode}", barang.satuan ?: "PCS", barang.kode, 1.0, hargaDasar, hargaDasar)
        // Table rows in the same satuan as the base are dropped, so the customer-specific base
        // price wins. Example: rows PCS (qty 1) and BOX (qty 12) for a product whose base is PCS
        // give [BASE PCS, BOX].
        val daftar = listOf(dasar) + multi.filter { it.satuan != dasar.satuan }
        // A requested satuan that is not in the list, or null, selects the base row.
        val pilih = daftar.firstOrNull { it.satuan == satuan } ?: dasar
        // cacheTierHarga receives the table rows as loaded, not daftar with the customer-priced
        // base row.
        cacheTierHarga(barang.kode, multi)
        val stok = DatabaseHelper.sumberDataStok
        // Unit yang sudah jadi baris keranjang tidak ditawarkan lagi.
        val unit = runCatching { stok.unitBarangStatus(barang.kode, "TERSEDIA") }.getOrDefault(emptyList())
            .filter { u -> state.cartItems.none { it.unitId == u.id } }
        // A failing unit lookup counts as no units. Variants are loaded only when no free unit
        // exists, so the unit picker and the variant pills are never offered together.
        val varian = if (unit.isEmpty()) runCatching { stok.varianBarang(barang.kode) }.getOrDefault(emptyList()) else emptyList()
        // The previous variant choice is reset and focus moves to Qty.
        state = state.copy(
            activeBarang = barang,
            availableSatuan = daftar,
            selectedSatuan = pilih.satuan,
            activeKonversi = pilih.qty,
            focusTarget = PenjualanState.FocusTarget.Qty,
            showUnitPicker = unit.isNotEmpty(), unitPickerItems = unit,
            showVarianPills = varian.isNotEmpty(), availableVarian = varian,
            selectedVarianId = null, selectedVarianLabel = "",
        )
        return unit.isNotEmpty() || varian.isNotEmpty()
    }

    /** Modal ubah baris [index] (bawaan: baris terakhir), dengan satuan dan varian barangnya. */
    fun ubahBaris(index: Int = state.cartItems.lastIndex) {
        // An out-of-range index does nothing, including the lastIndex of -1 for an empty cart.
        val item = state.cartItems.getOrNull(index) ?: return
        scope.launch { openEditItem(item, index) }
    }

    /**
     * Varian [varian] dipilih untuk barang aktif; label "nilai1 / nilai2" ikut di nama baris, harga
     * varian (bila ada) jadi isian Harga.
     */
    fun pilihVarian(varian: BarangVarianEntity) {
        // A variant without a positive price clears hargaInput to empty text. Otherwise its price
        // is scaled by the active conversion; for example, 2500 with activeKonversi 6 gives 15000.
        state = state.copy(selectedVarianId = varian.id, selectedVarianLabel = labelVarian(varian), focusTarget = PenjualanState.FocusTarget.Qty,
            hargaInput = varian.harga?.takeIf { it > 0.0 }?.let { formatInputNumber(it * (state.activeKonversi ?: 1.0)) }.orEmpty())
    }

    fun tutupPilihVarian() {
        state = state.copy(showVarianPicker = false)
    }

    /**
     * Harga jual satuan dasar [barang] untuk customer terpilih: tipe Internal = modal + ongkos
     * angkut; tipe lain = harga barang untuk tipe itu bila ada; selain itu harga jual barang.
     */
    suspend fun getBestPriceForCustomer(barang: v_BarangModel, multiPrices: List<BarangMultiPriceModel>): Double {
        // Without a customer type, the type-specific steps are skipped and the price comes from
        // the fallback at the end.
        val tipe = state.customerTipe
        if (!tipe.isNullOrBlank()) {
            val db = DatabaseHelper.database
            // The type's name is looked up among active types by id; an unknown or inactive id
            // gives a null name.
            val namaTipe = db.customerTypeDao().selectAllActive().firstOrNull { it.id == tipe }?.nama
            // A non-null result from hargaJualTipeInternal is returned immediately, ahead of any
            // per-type price row.
            hargaJualTipeInternal(namaTipe, barang.hpp, barang.ongkosAngkut)?.let { return it }
            // Of the live per-type rows with a positive price, the one with the highest rowVersion
            // is used when several exist.
            val khusus = db.barangHargaCustomerDao().selectByBarang(barang.kode)
                .filter { it.customerTypeId == tipe && it.isDeleted == 0 && it.harga > 0.0 }
                .maxByOrNull { it.rowVersion }
            if (khusus != null) return khusus.harga
        }
        // Fallback order: the multi-price row with qty 1.0 in the product's own satuan, then
        // barang.harga, then 0.0. hargaUlangKeranjang passes an empty list, so there the price
        // always falls through to barang.harga.
        return multiPrices.firstOrNull { it.qty == 1.0 && it.satuan == barang.satuan }?.harga ?: barang.harga ?: 0.0
    }

    /** Kosongkan keranjang; dengan [force] false dan keranjang berisi, minta konfirmasi dulu. */
    fun confirmCancel(force: Boolean) {
        // The dialog is shown only when the cart has rows; an empty cart is cleared at once even
        // without force.
        if (!force && state.cartItems.isNotEmpty()) {
            state = state.copy(showCancelConfirm = true)
            return
        }
        kosongkan()
    }

    fun dismissCancel() {
        state = state.copy(showCancelConfirm = false)
    }

    private fun kosongkan() {
        // Tier price memory belongs to the old cart's row ids, so it is emptied together with the
        // rows.
        tierHargaSebelum.clear()
        tierHargaManual.clear()
        // kodeInputRefresh is incremented so the reset is a visible state change even if kodeInput
        // was already empty. noTrx, selectedLokasi and the variant and unit fields are left
        // unchanged; callers that finish a sale call nomorBaru afterwards.
        state = state.copy(
            cartItems = emptyList(), kodeInput = "", kodeInputRefresh = state.kodeInputRefresh + 1, qtyInput = "1",
            hargaInput = "", itemDiscInput = "0", activeBarang = null, availableSatuan = emptyList(), selectedSatuan = "",
            discAkhirInput = "", bayarInput = "", nonTunaiInput = "", metodeBayar = MetodeBayarJual.TUNAI,
            selectedBank = "", noKartu = "", showCancelConfirm = false, sumberSoOrder = null, soCatatan = "",
            soStatus = "OPEN", soReadOnly = false,
            focusTarget = PenjualanState.FocusTarget.Kode,
        )
        // Called after the cart is emptied, so clearCustomerSelection finds no rows and launches
        // no re-pricing.
        clearCustomerSelection()
    }

    // ── Cari barang ─────────────────────────────────────────────────────────────────────────────

    fun openFindBarang() {
        state = state.copy(showFindBarang = true, findBarangQuery = state.kodeInput.trim())
    }

    fun closeFindBarang() {
        state = state.copy(showFindBarang = false, focusTarget = PenjualanState.FocusTarget.Kode)
    }

    /** Barang dipilih dari pencarian: langsung ditambahkan sebanyak isian Qty. */
    fun onBarangSelectedFromModal(barang: v_BarangModel) {
        // The dialog closes at once. Activation runs under the same mutex as scanned codes, and
        // the row is added only when no unit or variant choice is pending.
        state = state.copy(showFindBarang = false)
        scope.launch {
            if (!addToCartMutex.withLock { aktifkanBarang(barang, null) }) addItemToCart()
        }
    }

    // ── Pelanggan ───────────────────────────────────────────────────────────────────────────────

    fun onCustomerKodeChange(value: String) {
        state = state.copy(customerKode = value)
    }

    fun openFindCustomer() {
        scope.launch {
            // A failed load opens the dialog with an empty list rather than showing an error.
            val daftar = runCatching { customerRepository.getCustomerList() }.getOrDefault(emptyList())
            state = state.copy(showFindCustomer = true, customerList = daftar)
        }
    }

    fun closeFindCustomer() {
        state = state.copy(showFindCustomer = false)
    }

    /** Pilih customer dari kode yang diketik. */
    fun addCustomerFromKodeInput() {
        val kode = state.customerKode.trim()
        if (kode.isEmpty()) {
            openFindCustomer()
            return
        }
        scope.launch {
            // The lookup uses the trimmed code. When nothing matches, it only shows a warning and
            // keeps the current customer.
            val c = customerRepository.getCustomerByKode(kode)
            if (c == null) notify("Pelanggan $kode tidak ditemukan", ToastLevel.Warning) else selectCustomer(c)
        }
    }

    /**
     * Pakai customer [c]: tipe harganya menentukan harga baris keranjang yang belum diubah manual
     * (dihitung ulang per satuan dasar; baris varian berharga sendiri tetap), dan saldo piutangnya ditampilkan.
     */
    fun selectCustomer(c: CustomerModel) {
        // Name, type and terms are set synchronously, so the screen updates before the balance
        // arrives. A customer without a name is shown by its code.
        state = state.copy(
            customerKode = c.kode, customerNama = c.nama ?: c.kode, customerTipe = c.customerType,
            customerTermin = c.customerTermin ?: 0, showFindCustomer = false,
        )
        scope.launch {
            // A failed balance lookup shows 0.0, and re-pricing runs after it in the same
            // coroutine.
            val saldo = runCatching { jualRepository.saldoPiutang(c.kode) }.getOrDefault(0.0)
            state = state.copy(customerSaldo = saldo)
            hargaUlangKeranjang()
        }
    }

    fun clearCustomerSelection() {
        // Re-pricing runs only if a type was set and the cart has rows. For example, going from a
        // typed customer back to UMUM with 3 rows re-prices them, while clearing an already-UMUM
        // customer does nothing.
        val adaTipe = state.customerTipe != null
        state = state.copy(customerKode = "", customerNama = "UMUM", customerTipe = null, customerTermin = 0, customerSaldo = 0.0)
        if (adaTipe && state.cartItems.isNotEmpty()) scope.launch { hargaUlangKeranjang() }
    }

    private suspend fun hargaUlangKeranjang() {
        // With manualPrice on, existing rows keep their prices whatever customer is chosen.
        if (state.cartItems.isEmpty() || state.manualPrice) return
        // Each row's variant is looked up by id. A missing variant, or one whose price is not
        // positive, lets the row be re-priced.
        val baru = state.cartItems.map { baris ->
            // Baris varian berharga sendiri tetap berharga varian, seperti saat ditambahkan.
            if (baris.id in tierHargaManual || (baris.varianId?.let { DatabaseHelper.database.barangVarianDao().selectById(it) }?.harga ?: 0.0) > 0.0) return@map baris
            // Rows without a product code, or whose product no longer resolves at the row's
            // location, are kept unchanged.
            val barang = barangRepository.getVBarangByKodePreferLokasi(baris.kodeBarang ?: return@map baris, baris.lokasi) ?: return@map baris
            val hargaDasar = getBestPriceForCustomer(barang, emptyList())
            // The new row price is computed from the base price together with the row's qty and
            // its existing discount.
            val hasil = hargaBarisTipePelanggan(hargaDasar, baris.qty ?: 0.0, baris.subDiscount ?: 0.0)
            // The row's tierHargaSebelum entry is removed before applyHargaTier runs on the new
            // cart.
            tierHargaSebelum.remove(baris.id)
            baris.copy(harga = hasil.harga, subTotal = hasil.subTotal)
        }
        state = state.copy(cartItems = baru)
        // Runs only after the whole new cart is in state.
        applyHargaTier()
    }

    // ── Pembayaran ──────────────────────────────────────────────────────────────────────────────

    fun onDiscAkhirChange(value: String) {
        state = state.copy(discAkhirInput = value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    fun onBayarChange(value: String) {
        state = state.copy(bayarInput = value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    fun onNonTunaiChange(value: String) {
        val v = value.filter { it.isDigit() || it == '.' || it == ',' }
        // Typing a positive non-cash amount while the method is TUNAI switches it to NON_TUNAI.
        // Any other method is left alone, and clearing the amount does not switch back; for
        // example, typing 50000 under TUNAI sets NON_TUNAI.
        val metode = if (toDoubleLocale(v) > 0 && state.metodeBayar == MetodeBayarJual.TUNAI) MetodeBayarJual.NON_TUNAI else state.metodeBayar
        state = state.copy(nonTunaiInput = v, metodeBayar = metode)
    }

    fun onMetodeBayarChange(metode: String) {
        state = state.copy(metodeBayar = metode)
    }

    fun onBankChange(value: String) {
        state = state.copy(selectedBank = value)
    }

    fun onNoKartuChange(value: String) {
        state = state.copy(noKartu = value)
    }

    /**
     * Simpan nota: keranjang tidak boleh kosong; bayar kurang dari total hanya boleh dengan customer
     * (sisanya jadi piutang bertempo termin customer). Stok turun, struk dicetak bila [cetak].
     */
    fun saveTransaction(cetak: Boolean = true) {
        // Ignores calls while a save is running, such as a double press.
        if (state.isSaving) return
        // In SO mode the same call saves a sales order instead, without printing.
        if (state.mode == PenjualanState.TrxMode.SO) {
            saveSalesOrder()
            return
        }
        // Snapshot: everything saved comes from s, so edits made while the coroutine runs do not
        // reach this nota.
        val s = state
        if (s.cartItems.isEmpty()) {
            notify("Keranjang masih kosong.", ToastLevel.Warning)
            return
        }
        // The 0.005 absorbs rounding, so a grandTotal of 100000 against a totalBayar of 99999.996
        // still counts as paid. With a customer chosen, any shortfall is allowed and becomes
        // credit.
        if (s.totalBayar + 0.005 < s.grandTotal && s.customerKode.isBlank()) {
            notify("Pembayaran kurang ${formatCurrency(s.grandTotal - s.totalBayar)}. Pastikan total bayar >= total belanja, atau pilih customer untuk piutang.", ToastLevel.Danger)
            state = state.copy(focusTarget = PenjualanState.FocusTarget.Bayar)
            return
        }
        // Change comes from cash only, so it is capped at bayar. Example: grandTotal 100000, bayar
        // 20000 and nonTunai 90000 give 10000; bayar 0 and nonTunai 110000 give 0.
        val kembali = (s.totalBayar - s.grandTotal).coerceAtLeast(0.0).coerceAtMost(s.bayar)
        // The unpaid rest, never negative. Above 0.005 it makes the method KREDIT and sets jTempo
        // to today plus customerTermin days, so a termin of 30 gives a date 30 days ahead.
        val sisa = (s.grandTotal - s.totalBayar).coerceAtLeast(0.0)
        // When nothing is owed, metodeBayarTersimpan decides the stored method, and a null result
        // falls back to TUNAI.
        val metode = when {
            sisa > 0.005 -> MetodeBayarJual.KREDIT
            else -> metodeBayarTersimpan(s.metodeBayar, s.nonTunai) ?: MetodeBayarJual.TUNAI
        }
        // The head id is "JH-" plus the number. Without a selected location, the first row's
        // location is used, and dpp and ppnRate are stored as 0 when there is no PPN.
        val awal = JualHeadModel(
            id = "JH-${s.noTrx}",
            noTrx = s.noTrx,
            tanggal = DateTimeUtils.currentDateTimeString,
            customer = s.customerKode.ifBlank { null },
            namaCustomer = s.customerNama,
            userId = sessionManager.userId,
            lokasi = s.selectedLokasi.ifBlank { s.cartItems.firstOrNull()?.lokasi.orEmpty() },
            subTotal = s.subTotal,
            discAkhir = s.discAkhir,
            total = s.grandTotal,
            ppn = s.ppnTerpisah.ppn,
            dpp = if (s.ppnTerpisah.ppn > 0.0) s.ppnTerpisah.dpp else 0.0,
            ppnRate = if (s.ppnTerpisah.ppn > 0.0) s.ppnRate else 0.0,
            bayar = s.totalBayar,
            nonTunai = s.nonTunai,
            kembali = kembali,
            sisa = sisa,
            jTempo = if (sisa > 0.005) LocalDate.now().plusDays(s.customerTermin.toLong()).toString() else null,
            metodeBayar = metode,
            bank = akunBankNota(s.metodeBayar, s.selectedBank, s.nonTunai),
            noKartu = s.noKartu.ifBlank { null },
            noOrder = s.sumberSoOrder,
        )
        // Set before launching, so the isSaving guard above already blocks a second call.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // Jendela kasir lain bisa sudah memakai nomor ini: ambil nomor berikutnya.
                val head = if (jualRepository.getHead(awal.noTrx) == null) awal
                else jualRepository.nextNoTrx().let { awal.copy(id = "JH-$it", noTrx = it) }
                jualRepository.saveJual(head, s.cartItems)
                var pesan = "Transaksi ${head.noTrx} tersimpan. Kembali ${formatCurrency(kembali)}"
                if (cetak) {
                    try {
                        // Printed on the IO dispatcher from details read back after saving. An
                        // exception here only adds a note to the message; the nota stays saved.
                        val berkas = withContext(Dispatchers.IO) { receiptService.cetakJual(head, jualRepository.getDetails(head.noTrx)) }
                        state = state.copy(lastNotaFile = berkas?.path)
                    } catch (e: Exception) {
                        pesan += " (struk gagal dicetak: ${e.message})"
                    }
                }
                // The reset comes before nomorBaru, so the new number is drawn for an empty cart.
                // A failure before this point leaves the cart intact for another try.
                kosongkan()
                nomorBaru()
                notify(pesan, ToastLevel.Success)
            } catch (e: Exception) {
                notify("Gagal simpan: ${e.message}", ToastLevel.Danger)
            } finally {
                // Runs on success and failure alike, releasing the save guard.
                state = state.copy(isSaving = false)
            }
        }
    }

    // ── Riwayat ─────────────────────────────────────────────────────────────────────────────────

    fun toggleHistory() {
        val buka = !state.showHistory
        state = state.copy(showHistory = buka)
        // Opening reloads the list every time; closing keeps the old list in state.
        if (buka) loadHistory()
    }

    fun loadHistory() {
        scope.launch {
            // A failed load shows an empty list plus a Danger toast. The dates are read from state
            // when the coroutine runs.
            val daftar = runCatching {
                jualRepository.getHistory(state.historyStartDate, state.historyEndDate, state.tampilkanYangDihapus)
            }.getOrElse { notify("Gagal memuat riwayat: ${it.message}", ToastLevel.Danger); emptyList() }
            state = state.copy(historyList = daftar)
        }
    }

    fun onHistoryStartDateChange(value: String) {
        state = state.copy(historyStartDate = value)
    }

    fun onHistoryEndDateChange(value: String) {
        state = state.copy(historyEndDate = value)
    }

    /** Riwayat bertanggal [start]..[end]. */
    fun applyHistoryDateRange(start: String, end: String) {
        state = state.copy(historyStartDate = start, historyEndDate = end)
        loadHistory()
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(tampilkanYangDihapus = value)
        // Reloads at once with the current date range.
        loadHistory()
    }

    fun onHistoryExpand(noTrx: String) {
        // A second call for the same nota collapses it by removing its entry, so expanding again
        // reloads the rows.
        if (state.expandedDetails.containsKey(noTrx)) {
            state = state.copy(expandedDetails = state.expandedDetails - noTrx)
            return
        }
        scope.launch {
            // A failed detail load stores an empty list, which still marks the nota as expanded.
            val d = runCatching { jualRepository.getDetails(noTrx) }.getOrDefault(emptyList())
            state = state.copy(expandedDetails = state.expandedDetails + (noTrx to d))
        }
    }

    /** Cetak ulang struk nota riwayat ke-[index]. */
    fun reprintHistory(index: Int) {
        val head = state.historyList.getOrNull(index) ?: return
        scope.launch {
            try {
                // Reads the nota's details again rather than using expandedDetails, and prints on
                // the IO dispatcher with isReprint set.
                val berkas = withContext(Dispatchers.IO) { receiptService.cetakJual(head, jualRepository.getDetails(head.noTrx), isReprint = true) }
                state = state.copy(lastNotaFile = berkas?.path)
                notify("Struk ${head.noTrx} dicetak ulang", ToastLevel.Success)
            } catch (e: Exception) {
                notify("Gagal cetak ulang: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Minta pembatalan nota riwayat ke-[index]; alasan diisi di dialog. */
    fun deleteHistory(index: Int) {
        // Only a row with isDeleted == 0 opens the void dialog; a missing index or an already
        // deleted nota does nothing.
        if (state.historyList.getOrNull(index)?.isDeleted != 0) return
        state = state.copy(voidIndex = index, voidAlasan = "")
    }

    /** Pulihkan nota batal riwayat ke-[index]: stoknya berkurang lagi. */
    fun undeleteHistory(index: Int) {
        // Only rows with isDeleted == 1 can be restored, and the list reloads after success.
        val head = state.historyList.getOrNull(index)?.takeIf { it.isDeleted == 1 } ?: return
        scope.launch {
            try {
                jualRepository.restoreJual(head.noTrx)
                notify("Nota ${head.noTrx} dipulihkan", ToastLevel.Success)
                loadHistory()
            } catch (e: Exception) {
                notify("Gagal memulihkan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun onVoidAlasanChange(value: String) {
        state = state.copy(voidAlasan = value)
    }

    fun dismissVoid() {
        state = state.copy(voidIndex = -1, voidAlasan = "")
    }

    /** Batalkan nota yang diminta dengan alasan terisi: stoknya kembali. */
    fun confirmVoid() {
        // A voidIndex of -1, meaning no dialog, finds no row and returns.
        val head = state.historyList.getOrNull(state.voidIndex) ?: return
        val alasan = state.voidAlasan.trim()
        // A blank reason keeps the dialog open and shows a warning.
        if (alasan.isEmpty()) {
            notify("Alasan pembatalan wajib diisi.", ToastLevel.Warning)
            return
        }
        scope.launch {
            try {
                // The user id falls back to empty text when the session has none.
                jualRepository.voidJual(head.noTrx, alasan, sessionManager.userId.orEmpty())
                // The dialog closes only after the void succeeds; on failure it stays open and
                // keeps the reason.
                state = state.copy(voidIndex = -1, voidAlasan = "")
                notify("Nota ${head.noTrx} dibatalkan", ToastLevel.Success)
                loadHistory()
            } catch (e: Exception) {
                notify("Gagal membatalkan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // ── Pending ─────────────────────────────────────────────────────────────────────────────────

    /** Simpan keranjang sebagai pending lalu mulai keranjang baru. */
    fun savePendingTransaction() {
        // Snapshot taken before launching, so the toast below still names the pended number after
        // nomorBaru replaces it.
        val s = state
        if (s.cartItems.isEmpty()) {
            notify("Keranjang masih kosong.", ToastLevel.Warning)
            return
        }
        scope.launch {
            try {
                jualRepository.savePending(s.noTrx, s.customerKode.ifBlank { null }, s.customerNama, sessionManager.userId, s.cartItems)
                kosongkan()
                nomorBaru()
                notify("Transaksi ${s.noTrx} di-pending", ToastLevel.Success)
            } catch (e: Exception) {
                notify("Gagal pending: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun openPendingList() {
        scope.launch {
            // A failed load opens the list empty.
            val daftar = runCatching { jualRepository.getPending() }.getOrDefault(emptyList())
            state = state.copy(showPendingList = true, pendingList = daftar)
        }
    }

    fun closePendingList() {
        state = state.copy(showPendingList = false)
    }

    /** Lanjutkan keranjang pending ke-[index] (keranjang sekarang harus kosong). */
    fun loadPendingTransaction(index: Int) {
        val p = state.pendingList.getOrNull(index) ?: return
        // Refused while the cart has rows, so pending rows are never merged into another cart.
        if (state.cartItems.isNotEmpty()) {
            notify("Keranjang masih berisi — simpan, pending atau kosongkan dulu.", ToastLevel.Warning)
            return
        }
        scope.launch {
            // The stored pending entry is deleted before its rows load, so the same cart cannot be
            // resumed twice.
            jualRepository.deletePending(p.id)
            // Rows get the pending number as idTrx, and the screen takes over that number instead
            // of the one drawn earlier.
            state = state.copy(noTrx = p.noTrx, cartItems = p.items.map { it.copy(idTrx = p.noTrx) }, showPendingList = false)
            // Harga baris pending tetap seperti saat di-pending (termasuk yang diubah manual).
            p.customer?.let { customerRepository.getCustomerByKode(it) }?.let { c ->
                state = state.copy(customerKode = c.kode, customerNama = c.nama ?: c.kode, customerTipe = c.customerType, customerTermin = c.customerTermin ?: 0)
                // Customer fields are set directly rather than through selectCustomer, so no
                // re-pricing runs; a failed balance lookup shows 0.0.
                state = state.copy(customerSaldo = runCatching { jualRepository.saldoPiutang(c.kode) }.getOrDefault(0.0))
            }
        }
    }

    fun deletePending(index: Int) {
        val p = state.pendingList.getOrNull(index) ?: return
        scope.launch {
            // After deletion, the list is reloaded from the repository rather than having the item
            // removed locally.
            jualRepository.deletePending(p.id)
            state = state.copy(pendingList = jualRepository.getPending())
        }
    }

    // ── Sales order ─────────────────────────────────────────────────────────────────────────────

    fun onSoCatatanChange(value: String) {
        state = state.copy(soCatatan = value)
    }

    fun onSoTglKirimChange(value: String) {
        state = state.copy(soTglKirim = value)
    }

    /** Simpan keranjang sebagai sales order (stok belum bergeser); [cetakAfterSave] lalu cetak Surat Pesanannya. */
    fun saveSalesOrder(cetakAfterSave: Boolean = false) {
        val s = state
        if (s.cartItems.isEmpty()) {
            notify("Keranjang masih kosong.", ToastLevel.Warning)
            return
        }
        // The head id is "SO-" plus the number, and discount carries the final discount. A blank
        // delivery date, customer or note is stored as null.
        val awal = JualOrderHeadEntity(
            id = "SO-${s.noTrx}", noOrder = s.noTrx, tanggal = DateTimeUtils.currentDateTimeString,
            tglKirim = s.soTglKirim.ifBlank { null }, customer = s.customerKode.ifBlank { null }, namaCustomer = s.customerNama,
            lokasi = s.selectedLokasi, catatan = s.soCatatan.ifBlank { null }, discount = s.discAkhir,
            userId = sessionManager.userId,
        )
        // Set before launching and cleared in finally whatever the outcome.
        state = state.copy(isSaving = true)
        // Order yang dibuka untuk diubah ([sumberSoOrder] = nomornya) disimpan ulang dengan nomor dan tanggalnya.
        val ubah = s.sumberSoOrder == s.noTrx
        scope.launch {
            try {
                val lama = jualOrderRepository.getOrder(awal.noOrder)
                // There are three cases. If the number is free, the order saves as built. If the
                // order was opened for editing (sumberSoOrder equals noTrx, which pickSalesOrder
                // sets in SO mode), it keeps its stored id and first tanggal. Otherwise another
                // order has taken the number and a fresh one is drawn.
                val head = when {
                    lama == null -> awal
                    ubah -> awal.copy(id = lama.id, tanggal = lama.tanggal)
                    else -> jualOrderRepository.nextNoOrder().let { awal.copy(id = "SO-$it", noOrder = it) }
                }
                // The print step uses the stored head returned here, not the local one.
                val tersimpan = jualOrderRepository.saveOrder(head, s.cartItems)
                kosongkan()
                nomorBaru()
                notify("Sales order ${head.noOrder} tersimpan", ToastLevel.Success)
                // Printing runs after the cart is reset, using the snapshot's rows.
                if (cetakAfterSave) cetakSuratPesananSo(tersimpan, s.cartItems)
            } catch (e: Exception) {
                notify("Gagal simpan order: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    /** Daftar sales order (pemilih SO terbuka; di layar Sales Order, riwayatnya). */
    fun openSalesOrderPicker() {
        state = state.copy(showSalesOrderPicker = true)
    }

    fun closeSalesOrderPicker() {
        state = state.copy(showSalesOrderPicker = false)
    }

    /**
     * Ambil sales order [noOrder] ke keranjang nota ini (keranjang harus kosong); di layar Sales
     * Order, buka order itu untuk diubah.
     */
    fun pickSalesOrder(noOrder: String) {
        // Refused while the cart has rows, just as loadPendingTransaction is.
        if (state.cartItems.isNotEmpty()) {
            notify("Keranjang masih berisi — simpan, pending atau kosongkan dulu.", ToastLevel.Warning)
            return
        }
        scope.launch {
            // A missing order, or an order that is not OPEN outside SO mode, gets the same
            // warning.
            val order = jualOrderRepository.getOrder(noOrder)
            // Di layar Sales Order semua order bisa dibuka; yang sudah jadi nota hanya dilihat.
            if (order == null || (order.status != "OPEN" && state.mode != PenjualanState.TrxMode.SO)) {
                notify("Sales order $noOrder tidak ada atau sudah jadi nota.", ToastLevel.Warning)
                return@launch
            }
            val waktu = DateTimeUtils.currentDateTimeString
            // The active HPP method is read once and used for every row.
            val metodeHpp = MetodeHppAktif.sekarang()
            val baris = jualOrderRepository.getDetails(noOrder).map { d ->
                // HPP, BKP, jenis dan poin baris seperti baris yang ditambah lewat kode: metode HPP aktif, stok di lokasi baris.
                val stoks = runCatching { DatabaseHelper.sumberDataStok.stockKode(d.kodeBarang.orEmpty()) }.getOrDefault(emptyList())
                // Stock at the row's own location is preferred, otherwise the first stock record
                // is used. A failing lookup gives no stock, and hppTerpakai then receives null
                // values.
                val stok = stoks.firstOrNull { it.lokasi == d.lokasi } ?: stoks.firstOrNull()
                val barang = d.kodeBarang?.let { barangRepository.getBarangByKode(it) }
                // Rows take the current noTrx and time. When the product master is found, jenis,
                // bkp and pointEnabled are overwritten from it.
                d.toCartModel(state.noTrx, waktu, hppTerpakai(metodeHpp, barang?.hpp, stok?.hpp, stok?.lastHpp))
                    .let { if (barang == null) it else it.copy(jenis = barang.jenis, bkp = barang.bkp, pointEnabled = barang.pointEnabled) }
            }
            // The order's discount becomes the final-discount text with no decimals; a zero
            // discount leaves the field empty.
            state = state.copy(
                cartItems = baris, sumberSoOrder = noOrder, showSalesOrderPicker = false,
                discAkhirInput = if (order.discount > 0) formatDecimal(order.discount, 0) else "",
            )
            // Only in SO mode does the screen take over the order's number. This makes
            // sumberSoOrder equal noTrx, so saveSalesOrder updates this order instead of creating
            // a new one. soReadOnly becomes true once the order has a nota number.
            if (state.mode == PenjualanState.TrxMode.SO) {
                state = state.copy(
                    noTrx = noOrder, soCatatan = order.catatan.orEmpty(), soTglKirim = order.tglKirim ?: state.soTglKirim,
                    soStatus = order.status, soReadOnly = order.noTrx != null,
                )
                // A blank order location keeps the current selection.
                order.lokasi?.takeIf { it.isNotBlank() }?.let { state = state.copy(selectedLokasi = it) }
            }
            order.customer?.let { customerRepository.getCustomerByKode(it) }?.let { c ->
                state = state.copy(customerKode = c.kode, customerNama = c.nama ?: c.kode, customerTipe = c.customerType, customerTermin = c.customerTermin ?: 0)
                // Set directly, so rows keep the order's prices; a failed balance lookup shows
                // 0.0.
                state = state.copy(customerSaldo = runCatching { jualRepository.saldoPiutang(c.kode) }.getOrDefault(0.0))
            }
            // When choosing the message, read-only takes precedence over the mode.
            notify(if (state.soReadOnly) "Sales order $noOrder sudah jadi nota — hanya dilihat" else if (state.mode == PenjualanState.TrxMode.SO) "Sales order $noOrder dibuka untuk diubah" else "Sales order $noOrder diambil ke keranjang", ToastLevel.Info)
        }
    }

    // ── PPOB / prabayar ─────────────────────────────────────────────────────────────────────────

    fun openPpob() {
        state = state.copy(showPpob = true, ppobInfo = "")
        // The dialog opens at once. The price list fills in once loaded, or stays empty if loading
        // fails.
        scope.launch {
            state = state.copy(ppobList = runCatching { mopulPrepaidRepository.getPriceList() }.getOrDefault(emptyList()))
        }
    }

    fun closePpob() {
        state = state.copy(showPpob = false)
    }

    fun onPpobNomorChange(value: String) {
        // Digits only, so spaces, dashes and a leading '+' are removed.
        state = state.copy(ppobNomor = value.filter { it.isDigit() })
    }

    /** Muat ulang daftar harga dari penyedia PPOB. */
    fun syncPpob() {
        // ppobBusy is set before launching and cleared in finally. On success, n (the count
        // returned by the sync) is shown; on failure, the error text.
        state = state.copy(ppobBusy = true)
        scope.launch {
            try {
                val n = snr.keikopos.services.MobilePulsaService().syncPrepaidPricelistFromIak(sessionManager)
                state = state.copy(ppobList = mopulPrepaidRepository.getPriceList(), ppobInfo = "$n produk dimuat")
            } catch (e: Exception) {
                state = state.copy(ppobInfo = "Gagal memuat harga: ${e.message}")
            } finally {
                state = state.copy(ppobBusy = false)
            }
        }
    }

    /** Jalankan pertanyaan ke penyedia PPOB [tanya] dengan tanda sibuk selama berjalan. */
    internal suspend fun tanyaPelangganPpob(tanya: suspend () -> IAKResponse): IAKResponse {
        // The busy flag is cleared even when tanya throws, and the exception passes on to the
        // caller.
        state = state.copy(ppobBusy = true)
        try {
            return tanya()
        } finally {
            state = state.copy(ppobBusy = false)
        }
    }

    /** Pengecekan pra-beli [jenis] untuk [nomor] lewat penyedia (PraBeliPpob). */
    private suspend fun cekPraBeli(nomor: String, jenis: JenisPraBeli, gameCode: String?): StatusPraBeli =
        cekPraBeliPpob(nomor, jenis, gameCode, { buyMopulPlnStatus(it) }, { buyMopulOvoStatus(it) }, { buyMopulGameStatus(it) })

    /** Nama pelanggan PLN dari nomor yang diisi. */
    fun cekPln() {
        // The number is read before launching, so later typing does not change the check already
        // running.
        val nomor = state.ppobNomor
        scope.launch {
            val cek = cekPraBeli(nomor, JenisPraBeli.PLN, null)
            // A passing check shows the number type, the number and the summary. A blocked one
            // shows only its first line here and the full message as a warning toast.
            state = state.copy(ppobInfo = when (cek) {
                is StatusPraBeli.Lanjut -> "${cek.jenisNomor} ${cek.nomor}: ${ringkasPraBeli(cek)}"
                is StatusPraBeli.Blokir -> cek.pesan.lineSequence().first()
            })
            if (cek is StatusPraBeli.Blokir) notify(cek.pesan, ToastLevel.Warning)
        }
    }

    /**
     * Beli [produk] ke nomor yang diisi lewat penyedia; PLN, OVO dan game dicek dulu
     * ([jenisPraBeli]) dan yang ditolak tidak dikirim. Yang berhasil (sukses atau masih proses)
     * masuk keranjang sebagai baris PPOB (tanpa stok) seharga harga jual produk.
     */
    fun beliPpob(produk: MoPulPriceListEntity) {
        // Fewer than 8 digits counts as no number at all.
        if (state.ppobNomor.length < 8) {
            notify("Nomor tujuan PPOB belum diisi.", ToastLevel.Warning)
            return
        }
        scope.launch {
            // The pre-purchase check is chosen from the product's type and provider fields, and
            // provider_code also serves as the game code.
            val jenis = jenisPraBeli(produk.type, produk.provider_code, produk.provider_alias)
            val cek = cekPraBeli(state.ppobNomor, jenis, produk.provider_code)
            if (cek is StatusPraBeli.Blokir) {
                state = state.copy(ppobInfo = cek.pesan.lineSequence().first())
                notify(cek.pesan, ToastLevel.Warning)
                return@launch
            }
            // After the Blokir return the result is Lanjut, and the number returned by the check,
            // not state.ppobNomor, is the one sent.
            val nomor = (cek as StatusPraBeli.Lanjut).nomor
            // Products that need no check skip this summary.
            if (jenis != JenisPraBeli.TIDAK_PERLU) state = state.copy(ppobInfo = "${labelJenisPraBeli(jenis)}: ${ringkasPraBeli(cek)}")
            state = state.copy(ppobBusy = true)
            try {
                // The row number is the next cart position, for example 4 when three rows exist,
                // and it also goes into the reference id.
                val no = state.cartItems.size + 1
                // The reference is the transaction number, then "P" plus the row number, then the
                // last five digits of the current time in milliseconds.
                val refId = "${state.noTrx}-P$no-${System.currentTimeMillis() % 100000}"
                // The purchase is made before any row exists, so a failure here adds nothing to
                // the cart and shows the error both in the dialog and as a toast.
                val hasil = mopulPrepaidRepository.beli(produk, nomor, refId, state.noTrx, sessionManager.userId)
                // The row takes the provider's modal price as HPP and sells at the product's
                // hargaJual, for qty 1 in satuan TRX, with no discount and points off. Its name
                // adds the number, plus the SN when one is returned.
                val baris = JualDetailModel(
                    id = refId, idTrx = state.noTrx, waktu = DateTimeUtils.currentDateTimeString, no = no,
                    jenis = snr.keikopos.shared.repository.JualRepository.JENIS_PPOB, kodeBarang = produk.provider_code,
                    namaBarang = "${produk.provider_alias ?: produk.provider_nama ?: produk.provider_code} $nomor" + (hasil.sn?.let { " SN $it" } ?: ""),
                    hpp = hasil.hargaModal, harga = produk.hargaJual, discount = 0.0, qty = 1.0, satuan = "TRX",
                    subHpp = hasil.hargaModal, subTotal = produk.hargaJual, subDiscount = 0.0, pointEnabled = 0,
                    baseSatuan = "TRX", konversi = 1.0, lokasi = state.selectedLokasi,
                )
                // Appended to the cart, then the dialog closes and the number and info are
                // cleared.
                state = state.copy(cartItems = state.cartItems + baris, showPpob = false, ppobNomor = "", ppobInfo = "")
                // Status "1" is reported as success with the SN; any other status is reported as
                // still in process. Both use the Success level.
                notify(if (hasil.status == "1") "PPOB berhasil: ${hasil.sn.orEmpty()}" else "PPOB diproses penyedia (ref $refId)", ToastLevel.Success)
            } catch (e: Exception) {
                state = state.copy(ppobInfo = e.message.orEmpty())
                notify(e.message ?: "PPOB gagal", ToastLevel.Danger)
            } finally {
                state = state.copy(ppobBusy = false)
            }
        }
    }
}

/** View model Penjualan untuk layar ini; null pada bingkai pertama (lihat rememberViewModelLayar). */
@Composable
fun rememberPenjualanViewModel(
    mode: PenjualanState.TrxMode = PenjualanState.TrxMode.TRX,
    trxNo: String? = null,
): PenjualanViewModel? {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Keyed by mode and trxNo, so a different mode or order number builds a new view model. The
    // old one is cleared on dispose, which cancels its coroutines.
    return rememberViewModelLayar(mode to trxNo, dispose = { it.clear() }) {
        PenjualanViewModel(switcher, sessionManager, mode, trxNo)
    }
}

/** Label varian seperti pada nama baris: "nilai1 / nilai2". */
fun labelVarian(varian: BarangVarianEntity): String = buildString {
    // A null nilai1 adds nothing, and nilai2 is appended only when present. For example, "Merah"
    // and "XL" give "Merah / XL", while nilai2 alone gives " / XL".
    append(varian.nilai1 ?: "")
    if (varian.nilai2 != null) append(" / ${varian.nilai2}")
}
