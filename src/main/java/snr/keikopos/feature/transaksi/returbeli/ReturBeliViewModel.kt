/*
 * Runs a purchase-return screen. One immutable ReturBeliState is kept in Compose state and
 * replaced with copy() on every change, and all repository work is launched on a
 * single-parallelism coroutine scope. A code goes through checkBarang, which resolves it to an
 * item and then adds it directly, opens a unit or variant selector, or leaves the form ready for
 * addItem; refreshPaymentFields then recomputes cash and non-cash. Choosing an origin purchase
 * note fills barisNotaAsal, which later lookups use for price and quantity. saveTransaction builds
 * the header and detail rows, stores them and prints; history paging, expansion and gated delete
 * or undelete use the same state.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataLaporan
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.ReturBeliRepository
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange
import java.util.UUID
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import kotlinx.coroutines.flow.first
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.minus
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.toBarisNotaAsalBeli
import snr.keikopos.feature.shared.kurangiSudahDiretur
import snr.keikopos.feature.transaksi.pembelian.hitungHppByTipePpn
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.util.DateTimeUtils
import kotlinx.coroutines.runBlocking
import snr.keikopos.hardware.NotaReturBeliData
import snr.keikopos.hardware.NotaReturBeliRow
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.penjualan.MetodeBayarNota
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

/**
 * Takes its repositories from repositorySwitcher and its user, location and permission context
 * from sessionManager. Construction starts loading at once through init, so both must be usable
 * before the view model is created.
 */
class ReturBeliViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * limitedParallelism(1) lets at most one of this scope's coroutines run at a time, so the
     * state copies inside one launched block are not interleaved with another block between
     * suspension points. The SupervisorJob keeps one failed launch from cancelling the others. The
     * scope is public, so callers can also launch on it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))

    /**
     * Each repository is a getter, not a stored field, so repositorySwitcher is asked again on
     * every use and the next call uses whatever it returns then. Saves, deletes and history reads
     * go to localReturBeliRepository. returBeliRepository is only used here to read the quantities
     * already returned against a note.
     */
    private val localReturBeliRepository: ReturBeliRepository get() = repositorySwitcher.localReturBeliRepository
    val returBeliRepository: ReturBeliRepository get() = repositorySwitcher.returBeliRepository
    private val lokasiRepository: LokasiRepository get() = repositorySwitcher.getLokasiRepository()
    private val barangRepository: BarangRepository get() = repositorySwitcher.getBarangRepository()
    private val userRepository: UserRepository get() = repositorySwitcher.userRepository
    private val hakAksesRepository: HakAksesRepository get() = repositorySwitcher.hakAksesRepository
    private val supplierRepository: SupplierRepository get() = repositorySwitcher.supplierRepository
    internal val localHutangRepository: snr.keikopos.shared.repository.HutangRepository get() = repositorySwitcher.localHutangRepository
    private val sumberStok: SumberDataStok get() = repositorySwitcher.sumberDataStok
    private val sumberLaporan: SumberDataLaporan get() = repositorySwitcher.sumberDataLaporan

    /**
     * Holds the whole screen as one value. Every handler replaces it with a copy, and Compose
     * observes the change through mutableStateOf. The initial location comes from the session and
     * may be replaced by loadLokasi.
     */
    var state: ReturBeliState by mutableStateOf(
        ReturBeliState(
            selectedLokasi = sessionManager.lokasi,
        )
    )
        /**
         * Writable from anywhere in the module, not only from this class.
         */
        internal set
    /**
     * Filled by loadBankList with "kodeAkun - nama" strings. It stays as it was if that load
     * fails.
     */
    var availableBanks: List<String> by mutableStateOf(emptyList())
        private set
    /**
     * The single action waiting for authorization. A later checkAuthorization call that needs a
     * password replaces it, and closeAuth or a successful confirmAuth clears it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    init {
        // These three calls only launch work and do not wait for it. The object is usable before
        // the suppliers, locations, tax rate, new header and bank list have arrived.
        loadInitialData()
        newTransaction()
        loadBankList()
    }


    private fun loadInitialData() {
        // One coroutine runs the loads in sequence. Each load catches its own failure, so a failed
        // supplier load still lets locations and the tax rate load.
        scope.launch {
            loadSuppliers()
            loadLokasi()
            loadPpnRate()
        }
    }
    private suspend fun loadPpnRate() {
        try {
            val perusahaan = repositorySwitcher.perusahaanRepository.getPerusahaan()
            // A missing company record counts as non-PKP with a zero rate. Example: pkp 1 and
            // ppnVal 11 give ppnRate 11. pkp 0 with the same ppnVal gives ppnRate 0 but still
            // ppnReturRate 11.
            val isPkp = perusahaan?.pkp == 1
            val rawPpnVal = perusahaan?.ppnVal ?: 0.0
            // The effective rate only applies to PKP companies; the company's own rate is kept as well.
            state = state.copy(ppnRate = if (isPkp) rawPpnVal else 0.0, pkpAktif = isPkp, ppnReturRate = rawPpnVal)
        } catch (e: Exception) {
            println("Error loading PPN rate: ${e.message}")
            AppErrorLog.lapor("UI", "loadPpnRate", "Error loading PPN rate: ${e.message}", e::class.simpleName)
        }
    }

    suspend fun loadHistory() {
        // isHistoryLoading is raised before any suspend call and lowered on both the success path
        // and the failure path.
        state = state.copy(isHistoryLoading = true)
        try {
            val timeZone = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(timeZone).date
            // These today-based defaults are always overwritten by resolveDateRange below. The
            // range comes from the filter label plus the stored custom start and end dates.
            var startDate = today.toString()
            var endDate = "$today 23:59:59"
            val filterType = mapLabelToDateFilter(state.historyDateFilter)
            val range = resolveDateRange(filterType, today, state.historyStartDate, state.historyEndDate)
            startDate = range.from
            // A blank search term is sent as an empty keyword. Any other term is first passed
            // through polaLikeKata.
            endDate = range.to
            val pagedResult = localReturBeliRepository.getPagedHistory(
                keyword = if (state.searchTerm.isBlank()) "" else polaLikeKata(state.searchTerm),
                page = state.currentPage,
                pageSize = state.historyPageSize,
                dateFrom = startDate,
                dateTo = endDate,
                showDeleted = state.tampilkanYangDihapus
            )
            state = state.copy(isHistoryLoading = false, historyResult = pagedResult)
            // totalSum only covers the rows of the page just loaded. It skips deleted rows even
            // when tampilkanYangDihapus shows them, and a null result or null nominal counts as 0.
            // Example: a page with 50000, 30000 and a deleted 20000 gives 80000.
            val newTotal = pagedResult?.items?.filter { !it.isDeleted }?.sumOf { it.nominal ?: 0.0 } ?: 0.0
            state = state.copy(totalSum = newTotal)
        } catch (e: Exception) {
            state = state.copy(
                isHistoryLoading = false,
                toastMessage = "Gagal memuat riwayat: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }

    private suspend fun loadSuppliers() {
        try {
            val list = supplierRepository.getSupplierList()
            // On failure listSupplier keeps its previous value and the error is only logged.
            state = state.copy(listSupplier = list)
        } catch (e: Exception) {
            println("Error load suppliers: ${e.message}")
            AppErrorLog.lapor("UI", "loadSuppliers", "Error load suppliers: ${e.message}", e::class.simpleName)
        }
    }

    private suspend fun loadLokasi() {
        try {
            val list = lokasiRepository.getLokasiList()
            val defaultLokasi = sessionManager.getLokasi()
            // The first matching rule wins: a non-blank current choice that is in the list; then
            // the session default if it is listed; then the first listed location; then the
            // session default even if unlisted; last, the fixed fallback code. Example: a current
            // choice missing from the list and a listed session default resolve to the session
            // default.
            val resolvedLokasi = when {
                state.selectedLokasi.isNotBlank() && list.any { it.kode == state.selectedLokasi } -> state.selectedLokasi
                list.any { it.kode == defaultLokasi } -> defaultLokasi
                list.isNotEmpty() -> list.first().kode
                defaultLokasi.isNotBlank() -> defaultLokasi
                else -> "TK"
            }

            state = state.copy(
                listLokasi = list,
                selectedLokasi = resolvedLokasi
            )
        } catch (e: Exception) {
            println("Error load lokasi: ${e.message}")
            AppErrorLog.lapor("UI", "loadLokasi", "Error load lokasi: ${e.message}", e::class.simpleName)
        }
    }

    // =========================================================================
    // NAVIGASI & INIT
    // =========================================================================

    fun toggleView() {
        // Switching to the list reloads history. Switching back to the form always starts a fresh
        // transaction, dropping any unsaved cart.
        val nextShowList = !state.showList
        state = state.copy(showList = nextShowList)
        if (nextShowList) {
            scope.launch { loadHistory() }
        } else {
            newTransaction()
        }
    }

    fun newTransaction() {
        // Each call generates a fresh id and transaction number. The supplier starts as "000",
        // which muatFakturBelumLunas treats as having nothing to load. invoiceSupl holds the
        // "RESERVED" marker.
        scope.launch {
            val tempPoNo = "RESERVED"
            val newHead = ReturBeliHeadModel(
                id = UUID.randomUUID().toString(),
                noTrx = IdGenerator.generateTrxNo(TransactionType.RETUR_PEMBELIAN),
                supplier = "000",
                invoiceSupl = tempPoNo,
                totalBayar = 0.0, totalNilaiBarang = 0.0, ppn = 0.0,

                createdBy = sessionManager.getUserId()
            )

            // Clears the cart, the chosen origin note and its rows, search and selection
            // leftovers, and the save dialog. Fields not listed here carry over, such as the
            // supplier list, locations, tax rates and payment method.
            state = state.copy(
                returHead = newHead,
                cartItems = emptyList(),
                fakturPotong = null,
                barisNotaAsal = emptyList(),
                currentCashPayAmount = 1.0,
                inputKodeBrg = "",
                addItemMessage = null,
                itemSearchResults = emptyList(),
                similarSearchItemId = null,
                discFaktur = 0.0,
                savePrintAfterSave = false,
                showSaveDialog = false,
                selectedItemIds = emptyList(),
                manualPromos = emptyList(),
                lastCreatedRbNo = "",
                stockMode = "EXCLUDED"
            )

            // resetInput then clears the remaining per-line inputs before focus goes back to the
            // barcode field.
            resetInput()
            updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
        }
    }

    fun onSearchTermChange(value: String) {
        // Only stores the term. History is not reloaded until a paging, filter or view change
        // calls loadHistory.
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // Any change of filter starts again from page 1 and reloads.
        state = state.copy(currentPage = 1, historyDateFilter = filter)
        scope.launch { loadHistory() }
    }

    fun onStartDateChange(date: String) {
        // The date is stored and the page reset even when another filter is active, so the value
        // is ready if "Custom" is chosen later.
        state = state.copy(currentPage = 1, historyStartDate = date)
        // Only a custom range reloads immediately on a date change
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onEndDateChange(date: String) {
        // Follows the same rule as onStartDateChange, for the end of the range.
        state = state.copy(currentPage = 1, historyEndDate = date)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    // ========== CHECK BARANG ==========
    fun checkBarang(kode: String? = null) {
        // An explicit code, as from the picker, takes precedence over the typed input. A blank
        // code opens the item search instead of querying.
        val searchKode = kode ?: state.inputKodeBrg
        if (searchKode.isBlank()) { openFindBarang(); return }

        scope.launch {
            try {
                // Cari barang: kode induk → barcode multiprice → barcode varian → batch → unit/IMEI
                var barang     = barangRepository.getVBarangByKodePreferLokasi(searchKode, state.selectedLokasi)
                // scannedSatuan is set only when the code matched a multi-price barcode. It then
                // decides the unit and conversion below.
                var scannedSatuan = ""

                if (barang == null) {
                    // Only the first multi-price row for the barcode is used.
                    val mp = barangRepository.getMultiPriceByBarcode(searchKode).firstOrNull()
                    if (mp != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(mp.kode, state.selectedLokasi)
                        scannedSatuan = mp.satuan
                    }
                }

                var scannedVarian: BarangVarianEntity? = null
                if (barang == null) {
                    // Errors in the variant, batch and unit lookups are treated as no match, so
                    // the chain continues. scannedVarian is kept so that variant can be
                    // preselected later.
                    scannedVarian = try { sumberStok.varianBarcode(searchKode) } catch (e: Exception) { null }
                    if (scannedVarian != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(scannedVarian.kodeBarang, state.selectedLokasi)
                    }
                }

                if (barang == null) {
                    // Gagal cari lewat batch diabaikan, lanjut ke pencarian unit
                    try {
                        val batch = sumberStok.batchNoBatch(searchKode)
                        if (batch != null) {
                            barang = barangRepository.getVBarangByKodePreferLokasi(batch.kodeBarang, state.selectedLokasi)
                        }
                    } catch (e: Exception) {
                    }
                }

                // Cek unit by barcode/IMEI
                var scannedUnit: BarangUnitEntity? = null
                if (barang == null) {
                    // A unit match short-circuits below: the line is added immediately, without
                    // any selector.
                    scannedUnit = try { sumberStok.unitBarcode(searchKode) } catch (e: Exception) { null }
                    if (scannedUnit != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(scannedUnit.kodeBarang, state.selectedLokasi)
                    }
                }

                // All five lookups failed. The user is warned and the search dialog opens instead.
                if (barang == null) {
                    state = state.copy(toastMessage = "Barang tidak ditemukan", toastLevel = ToastLevel.Warning)
                    openFindBarang()
                    return@launch
                }

                val multiPrice  = barangRepository.getMultiPriceByBarang(barang.kode)
                val barangModel = barang.toModel()

                val targetSatuan  = scannedSatuan.ifBlank { barang.satuan ?: "" }
                // konversi is 1 for the item's own base unit. Otherwise it is the qty of the
                // multi-price row for that unit, or 1 when no row matches. Example: a box
                // multi-price with qty 12 gives konversi 12.
                val konversi      = if (targetSatuan == barang.satuan) 1.0
                else multiPrice.find { it.satuan == targetSatuan }?.qty ?: 1.0
                // The first priced origin-note line for this item wins over master hpp. Both
                // prices are per base unit and are multiplied by konversi. Example: note harga
                // 5000 with konversi 12 gives inputHarga 60000.
                val hargaSatuan   = state.barisNotaAsal.firstOrNull { it.kodeBarang == barang.kode && it.harga > 0.0 }?.let { it.harga * konversi }
                    ?: (barang.hpp ?: 0.0) * konversi // barang di nota asal: harga bersih nota itu

                // Scan unit/IMEI → qty & harga dari unit/nota, langsung ditambahkan
                if (scannedUnit != null) {
                    // untukUnit picks the origin-note line that belongs to this unit. A unit
                    // bought on that note therefore takes that note's conversion, price and
                    // quantity.
                    val barisAsal  = state.barisNotaAsal.untukUnit(scannedUnit)
                    val uKonversi  = if (barisAsal != null && barisAsal.konversi > 0) barisAsal.konversi else 1.0
                    // Harga per satuan = harga per satuan-dasar × konversi
                    val uHarga     = if (barisAsal != null && barisAsal.harga > 0) barisAsal.harga * uKonversi
                    else (scannedUnit.hpp.takeIf { it > 0.0 } ?: barang.hpp ?: 0.0)
                    // Quantity is the origin line's base qty divided by konversi, so it is in the
                    // note's unit. Without a usable line, the unit's stock is used. Example: 24
                    // base pieces at konversi 12 give inputQty 2, which addItem turns back into
                    // 24.
                    val uMaxQtyDasar = if (barisAsal != null && barisAsal.qty / uKonversi > 0) barisAsal.qty / uKonversi
                    else scannedUnit.stok
                    // When the unit has a supplier, it overrides the header supplier. Unlike
                    // onSupplierChange, the origin note and the invoice list are left as they are.
                    state = state.copy(
                        returHead         = if (!scannedUnit.supplierKode.isNullOrBlank()) state.returHead.copy(
                            supplier = scannedUnit.supplierKode,
                            namaSupplier = scannedUnit.namaSupplier ?: state.returHead.namaSupplier,
                        ) else state.returHead,
                        inputKodeBrg      = barang.kode,
                        inputQty          = uMaxQtyDasar,
                        inputHarga        = uHarga,
                        selectedBarang    = barangModel,
                        konversi          = uKonversi,
                        selectedVarianId  = barisAsal?.varianId,
                        selectedVarianLabel = barisAsal?.takeIf { b -> b.varianId != null }?.namaBarang.orEmpty(),
                        selectedUnitId    = scannedUnit.id,
                        selectedUnitLabel = scannedUnit.nama.ifBlank { scannedUnit.barcode },
                        selectedUnitNoDo  = scannedUnit.noDo,
                    )
                    // addItem runs synchronously inside this coroutine and reads the state just
                    // written.
                    addItem()
                    return@launch
                }

                // Cek unit TERSEDIA → Serial action
                val unitList = try { sumberStok.unitBarangStatus(barang.kode, "TERSEDIA") } catch (e: Exception) { emptyList() }
                if (unitList.isNotEmpty()) {
                    state = state.copy(
                        inputKodeBrg    = barang.kode, inputHarga = hargaSatuan,
                        selectedBarang  = barangModel,
                        focusRequesterTarget = ReturBeliState.FocusTarget.Barcode,
                        showUnitSelector = true, unitOptions = unitList,
                        selectedUnitId  = null, selectedUnitLabel = "", selectedVarianId = null, selectedVarianLabel = "",
                    )
                    return@launch
                }

                // Cek varian
                val varianList    = try { sumberStok.varianBarang(barang.kode) } catch (e: Exception) { emptyList() }
                // A scanned variant barcode preselects that variant, with its label built as in
                // selectVarian.
                val autoVarianId    = scannedVarian?.id
                val autoVarianLabel = scannedVarian?.let {
                    buildString { append(it.nilai1 ?: ""); if (it.nilai2 != null) append(" / ${it.nilai2}") }
                } ?: ""
                // The variant selector opens only when variants exist and none was scanned.
                val skipVarianTampil = varianList.isNotEmpty() && scannedVarian == null

                state = state.copy(
                    inputKodeBrg        = barang.kode,
                    inputQty            = 1.0,
                    inputHarga          = hargaSatuan,
                    selectedBarang      = barangModel,
                    listMultiPrice      = multiPrice,
                    konversi            = konversi,
                    satuan2             = targetSatuan,
                    focusRequesterTarget = when {
                        // Focus order: with variants, focus stays on the barcode field while the
                        // selector is used. Otherwise multi-price items go to the unit field, and
                        // plain items go straight to quantity.
                        varianList.isNotEmpty() -> ReturBeliState.FocusTarget.Barcode
                        multiPrice.isNotEmpty() -> ReturBeliState.FocusTarget.Satuan
                        else                    -> ReturBeliState.FocusTarget.Qty
                    },
                    showVarianSelector  = skipVarianTampil,
                    varianOptions       = if (varianList.isNotEmpty()) varianList else emptyList(),
                    selectedVarianId    = autoVarianId,
                    selectedVarianLabel = autoVarianLabel,
                )

            } catch (e: Exception) {
                // Errors not caught by the guarded lookups end up here, for example from
                // getVBarangByKodePreferLokasi or the multi-price reads. They are shown as a
                // toast.
                state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    // =========================================================================
    // VARIAN SELECTION
    // =========================================================================

    fun selectVarian(varian: BarangVarianEntity) {
        // The label is nilai1, plus " / nilai2" when nilai2 is present. Example: nilai1 A and
        // nilai2 B give "A / B". With nilai2 null the label is just "A", and a null nilai1 adds
        // nothing.
        val label = buildString {
            append(varian.nilai1 ?: "")
            if (varian.nilai2 != null) append(" / ${varian.nilai2}")
        }
        state = state.copy(
            selectedVarianId = varian.id,
            selectedVarianLabel = label,
            showVarianSelector = false,
            // Isi-dan-maju: multi-price → satuan, selain itu → qty.
            focusRequesterTarget = if (state.listMultiPrice.isNotEmpty())
                ReturBeliState.FocusTarget.Satuan
            else ReturBeliState.FocusTarget.Qty
        )
    }

    fun dismissVarian() {
        // Cancels the variant choice entirely, including a variant preselected by a barcode scan.
        state = state.copy(
            showVarianSelector = false,
            varianOptions = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = ""
        )
    }

    // =========================================================================
    // UNIT SELECTION
    // =========================================================================

    fun selectUnit(unit: BarangUnitEntity) {
        // Untuk varian yang sudah ada di nota asal, pakai snapshot per-varian:
        // harga nota + satuan itu, konversi itu, dan qty = qty nota itu.
        // Untuk varian baru (tak ada di nota), fallback ke master unit.
        val asal = state.barisNotaAsal.untukUnit(unit)
        // The conversion falls back to 1 when there is no origin line or its konversi is not
        // positive.
        val konv = asal?.konversi?.takeIf { it > 0.0 } ?: 1.0
        // Price order: the origin line's price times konversi, then the unit's own hpp, then the
        // selected item's hpp. Example: origin harga 2000 at konversi 6 gives 12000 per chosen
        // unit.
        val hargaPcs = asal?.harga?.takeIf { it > 0.0 }?.let { it * konv }
            ?: unit.hpp.takeIf { it > 0.0 } ?: (state.selectedBarang?.hpp ?: 0.0)
        // Quantity is the origin line's base qty divided by konversi when that is positive;
        // otherwise it is the unit's stock. When the unit has a supplier, it replaces the header
        // supplier.
        state = state.copy(
            selectedUnitId = unit.id,
            selectedUnitLabel = unit.nama.ifBlank { unit.barcode },
            selectedUnitNoDo = unit.noDo,
            inputHarga = hargaPcs,
            konversi = konv,
            satuan2 = asal?.satuan2?.takeIf { it.isNotBlank() } ?: (state.selectedBarang?.satuan ?: ""),
            inputQty = (asal?.qty?.let { it / konv }?.takeIf { it > 0.0 } ?: unit.stok),
            selectedVarianId = asal?.varianId,
            selectedVarianLabel = asal?.takeIf { it.varianId != null }?.namaBarang.orEmpty(),
            showUnitSelector = false,
            unitOptions = emptyList(),
            focusRequesterTarget = ReturBeliState.FocusTarget.Qty,
            returHead = if (unit.supplierKode.isNullOrBlank()) state.returHead
            else state.returHead.copy(
                supplier = unit.supplierKode,
                namaSupplier = unit.namaSupplier ?: state.returHead.namaSupplier
            )
        )
    }

    fun dismissUnit() {
        // Clears the unit choice and its DO number. The item itself stays selected.
        state = state.copy(
            showUnitSelector = false,
            unitOptions = emptyList(),
            selectedUnitId = null,
            selectedUnitLabel = "",
            selectedUnitNoDo = null
        )
    }

    // =========================================================================
    // FORM INPUT
    // =========================================================================

    fun onBarangSelected(barang: v_BarangModel) {
        // Barang dipilih dari daftar: keluar dari mode member-barcode,
        // lalu cek kodenya.
        state = state.copy(showFindBarangModal = false)
        // checkBarang runs the full lookup chain on the picked code, so a picked item gets the
        // same unit and variant handling as a scanned one.
        checkBarang(barang.kode)
    }
    fun onSatuanChange(satuan: String) {
        // Does nothing until an item is selected.
        val barang = state.selectedBarang ?: return
        // Prices here always come from the master hpp, never from barisNotaAsal. Changing the unit
        // therefore replaces any price taken from a note.
        val hppSatuanB = barang.hpp ?: 0.0

        // Balik ke satuan dasar barang → konversi 1, satuan dasar apa adanya.
        if (satuan == barang.satuan) {
            state = state.copy(konversi = 1.0, satuan2 = satuan, inputHarga = hppSatuanB)
            return
        }

        // Satuan alternatif → terapkan multi-price-nya. Tak ada multi-price
        // untuk satuan itu ⇒ no-op.
        val mp = state.listMultiPrice.firstOrNull { it.satuan == satuan } ?: return
        // A null qty on the multi-price row counts as 1. Example: hpp 1000 and qty 10 give
        // konversi 10 and inputHarga 10000.
        val konv = mp.qty ?: 1.0
        state = state.copy(
            konversi = konv, satuan2 = satuan,
            inputHarga = hppSatuanB * konv // hpp dasar dikali faktor multi-price.
        )
    }

    fun onQtyChange(value: Double) { state = state.copy(inputQty = value) }
    fun onHargaChange(value: Double) { state = state.copy(inputHarga = value) }
    /**
     * Choosing EXCLUDED, in any letter case, turns ppnIkutDiretur on; any other value turns it
     * off. Unlike the two toggles below, this does not refresh the payment fields.
     */
    fun onTipePpnChange(value: String) {
        state = state.copy(
            inputTipePpn = value,
            ppnIkutDiretur = value.equals("EXCLUDED", ignoreCase = true)
        )
    }

    fun onPpnIkutDireturChange(value: Boolean) {
        state = state.copy(ppnIkutDiretur = value)
        refreshPaymentFields()
    }

    fun onPotongPpnNonPkpChange(value: Boolean) {
        state = state.copy(potongPpnNonPkp = value)
        refreshPaymentFields()
    }

    fun onSupplierChange(kode: String) {
        // Lookup langsung dari listSupplier.
        val s = state.listSupplier.find { it.kode == kode }
        if (s != null) {
            state = state.copy(
                returHead = state.returHead.copy(supplier = kode, namaSupplier = s.nama),
                listFakturBelumLunas = emptyList(),
                barisNotaAsal = emptyList(),
                fakturPotong = null
            )
        } else {
            state = state.copy(
                returHead = state.returHead.copy(supplier = kode),
                listFakturBelumLunas = emptyList(),
                barisNotaAsal = emptyList(),
                fakturPotong = null
            )
            // Tak ada di daftar: resolve nama lewat repository.
            scope.launch {
                // The name lookup finishes later. Its result is written only if the header still
                // has this supplier, so an older lookup cannot overwrite a newer selection.
                val nama = supplierRepository.getSupplierByKode(kode)?.nama
                if (!nama.isNullOrBlank() && state.returHead.supplier == kode)
                    state = state.copy(returHead = state.returHead.copy(namaSupplier = nama))
                else if (state.returHead.namaSupplier.isNullOrBlank()
                         || state.returHead.namaSupplier == "RESERVED")
                    // When no name is found and the current name is empty or still "RESERVED", the
                    // supplier code is shown as the name.
                    state = state.copy(returHead = state.returHead.copy(namaSupplier = kode))
            }
        }
        // Muat ulang faktur belum lunas untuk supplier yang baru dipilih,
        // tanpa menunggu lookup di atas.
        muatFakturBelumLunas()
    }

    fun muatFakturBelumLunas() {
        val kode = state.returHead.supplier
        // A blank supplier or the "000" starting code from newTransaction means there is nothing
        // to load.
        if (kode.isNullOrBlank() || kode == "000") {
            setState(state.copy(listFakturBelumLunas = emptyList(), memuatFaktur = false))
            return
        }
        setState(state.copy(memuatFaktur = true))
        // The payment method is read now and passed along. The launched load therefore uses the
        // method as it was when the load was requested.
        val potongNota = state.metodeBayar == "potong_nota"
        scope.launch { muatFakturBelumLunasSuspend(potongNota, this@ReturBeliViewModel, kode) }
    }

    /**
     * Semua nota supplier 24 bulan terakhir yang belum dihapus, terbaru lebih dulu.
     */
    internal suspend fun muatSemuaNotaSupplier(kode: String): List<FakturPilihan> {
        // The window runs from BULAN_NOTA_ASAL months before today's local date up to today, both
        // as date strings. Only this supplier's non-deleted notes are kept. A null grandTotal or
        // sisa becomes 0, and a null supplier name falls back to the supplier code.
        val hariIni = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
        val awal = hariIni.minus(DatePeriod(months = BULAN_NOTA_ASAL)).toString()
        return sumberLaporan
            .beliHeads(awal, hariIni.toString())
            .filter { it.supplier == kode && it.isDeleted == 0 }
            .map {
                snr.keikopos.feature.shared.FakturPilihan(
                    id = it.id,
                    noTrx = it.noTrx,
                    tanggal = it.tanggal,
                    jTempo = it.jTempo,
                    nama = it.namaSupplier ?: it.supplier,
                    total = it.grandTotal ?: 0.0,
                    sisa = it.sisa ?: 0.0,
                )
            }
            .sortedByDescending { it.tanggal }
    }

    fun bukaPilihFaktur() = setState(state.copy(showPilihFaktur = true))

    fun tutupPilihFaktur() = setState(state.copy(showPilihFaktur = false))

    /** Memilih nota asal untuk potong nota, lalu memuat rincian nota tersebut. */
    fun onFakturPotongSelected(faktur: snr.keikopos.feature.shared.FakturPilihan?) {
        // Rows from any previous note are cleared first, so the form stops using a note that is no
        // longer selected. A null or blank note number stops here, leaving no rows.
        setState(state.copy(showPilihFaktur = false, fakturPotong = faktur, barisNotaAsal = emptyList()))
        val noTrx = faktur?.noTrx?.trim() ?: return
        if (noTrx.isEmpty()) return
        scope.launch {
            try {
                val details = sumberLaporan.beliDetails(listOf(noTrx))
                // The note's lines are converted to barisNotaAsal rows. They are then passed
                // through kurangiSudahDiretur with the quantities qtySudahDiretur reports for this
                // note.
                val baris = details.map { it.toModel() }.toBarisNotaAsalBeli().kurangiSudahDiretur(returBeliRepository.qtySudahDiretur(noTrx))
                // The rows are applied only if the same note is still selected. A later selection
                // is not overwritten by this slower load.
                if (state.fakturPotong?.noTrx == noTrx) {
                    setState(state.copy(barisNotaAsal = baris))
                }
            } catch (e: Exception) {
                println("[ReturBeli] rincian nota asal $noTrx gagal dibaca: ${e.message}")
                AppErrorLog.lapor("UI", "onFakturPotongSelected", "Rincian nota asal $noTrx gagal dibaca: ${e.message}", e::class.simpleName)
                // On failure barisNotaAsal stays empty, so lookups use master prices and stock, as
                // the warning tells the user.
                setState(state.copy(toastLevel = ToastLevel.Warning, toastMessage = "Rincian nota $noTrx gagal dibaca — qty & harga retur diisi manual"))
            }
        }
    }

    fun onLokasiChange(kode: String) {
        setState(state.copy(selectedLokasi = kode))
    }

    fun addItem() {
        val barang = state.selectedBarang ?: return
        // Rows merge only when the item code, satuan2, variant id and unit id all match. Any
        // difference starts a new row.
        val existing = state.cartItems.find {
            it.kodeBarang == barang.kode && it.satuan2 == state.satuan2 &&
            it.varianId == state.selectedVarianId && it.unitId == state.selectedUnitId
        }
        if (existing != null) {
            // Merging adds the new quantity in base units and recomputes subHarga from the row's
            // stored base-unit price. Example: a row of 24 at 5000, plus 1 box of 12, becomes 36
            // and 180000.
            val updatedQty = (existing.qty ?: 0.0) + state.inputQty * state.konversi
            val updated = existing.copy(qty = updatedQty, subHarga = updatedQty * (existing.harga ?: 0.0))
            setState(state.copy(cartItems = state.cartItems.map { if (it.id == existing.id) updated else it }))
        } else {
            val now = DateTimeUtils.getCurrentDateTimeString()
            val trxId = state.returHead.noTrx
            // The name shows the variant in parentheses and the unit label in brackets, e.g. "Item
            // (A / B) [U1]".
            val namaBarang = buildString {
                append(barang.nama ?: "")
                if (!state.selectedVarianLabel.isNullOrBlank()) append(" (${state.selectedVarianLabel})")
                if (!state.selectedUnitLabel.isNullOrBlank()) append(" [${state.selectedUnitLabel}]")
            }
            // New rows store qty in base units and harga per base unit. subHarga is the typed
            // price times the typed qty, and hpp is hitungHppByTipePpn on the typed price, divided
            // by konversi like harga. Example: 2 boxes at 60000 with konversi 12 give qty 24,
            // harga 5000 and subHarga 120000.
            val newItem = ReturBeliModel(
                id = UUID.randomUUID().toString(),
                noTrx = trxId,
                noUrut = state.cartItems.size + 1,
                kodeBarang = barang.kode,
                namaBarang = namaBarang,
                qty = state.inputQty * state.konversi,
                satuan = barang.satuan,
                harga = state.inputHarga / state.konversi,
                subHarga = state.inputHarga * state.inputQty,
                bkp = barang.bkp,
                lokasi = state.selectedLokasi.ifBlank { sessionManager.lokasi.ifBlank { "TK" } },
                konversi = state.konversi,
                varianId = state.selectedVarianId,
                unitId = state.selectedUnitId,
                unitNoDo = state.selectedUnitNoDo?.takeIf { it.isNotBlank() }?.let { "No.DO: $it" },
                satuan2 = state.satuan2,
                hpp = hitungHppByTipePpn(state.inputHarga, state.inputTipePpn, state.ppnRate) / state.konversi
            )
            setState(state.copy(cartItems = state.cartItems + newItem))
        }
        // After either branch the input is cleared, the payment fields are recomputed and focus
        // returns to the barcode field for the next scan.
        resetInput()
        refreshPaymentFields()
        updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
    }

    fun addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {
        // Map keys are ignored. Each value pairs an item with its requested quantity.
        items.forEach { (_, pair) ->
            val barang = pair.first
            val qtyToAdd = pair.second
            // Quantities below 1, including 0 and negatives, are raised to 1. Rows are always in
            // the base unit with konversi 1 and priced at master hpp.
            val qtyModal = qtyToAdd.coerceAtLeast(1.0)
            val hargaBeli = barang.hpp ?: 0.0
            // A row is merged into only if it is a plain row of the same item, with no variant and
            // no unit, whatever its satuan2. The merged subtotal is recomputed at this item's hpp.
            val existingItem = state.cartItems.find { it.kodeBarang == barang.kode && it.varianId == null && it.unitId == null }

            if (existingItem != null) {
                val updatedQty = (existingItem.qty ?: 0.0) + qtyModal
                val updatedTotal = updatedQty * hargaBeli
                val updatedItem = existingItem.copy(qty = updatedQty, subHarga = updatedTotal)
                state = state.copy(cartItems = state.cartItems.map { if (it.id == existingItem.id) updatedItem else it })
            } else {
                val now = DateTimeUtils.getCurrentDateTimeString()
                val newRow = ReturBeliModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = state.returHead.noTrx,
                    noUrut = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = qtyModal,
                    satuan = barang.satuan,
                    harga = hargaBeli,
                    subHarga = hargaBeli * qtyModal,
                    // Lokasi: pilihan user, lalu lokasi sesi, terakhir "TK"
                    lokasi = (state.selectedLokasi.takeIf { it.isNotBlank() } ?: sessionManager.getLokasi().takeIf { it.isNotBlank() } ?: "TK"),
                    bkp = barang.bkp,
                    satuan2 = barang.satuan,
                    konversi = 1.0
                )
                state = state.copy(cartItems = state.cartItems + newRow)
            }
        }
        // Unlike addItem, this does not call resetInput, so a half-entered line stays in the form.
        refreshPaymentFields()
        updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
    }

    private fun resetInput() {
        // Clears the per-line form. konversi, satuan2, listMultiPrice and the variant and unit
        // option lists are left untouched.
        state = state.copy(
            inputKodeBrg = "", inputQty = 1.0, inputHarga = 0.0, selectedBarang = null,
            barangResults = emptyList(), showAutoCompleteMrn = false, noBatchPerRow = emptyList(),
            selectedUnitId = null, selectedUnitLabel = "", selectedVarianId = null, selectedVarianLabel = "", error = null,
        )
    }

    /** Non Tunai — tunai = grandTotal - nonTunai. Di-clamp 0..grandTotal. */
    fun onNonTunaiChange(value: Double) {
        // Example with grandTotal 100000: 150000 becomes 100000 with tunai 0. -5 or NaN becomes 0
        // with tunai 100000. 40000 leaves tunai 60000. totalBayar is also set to grandTotal.
        val safe = if (value.isNaN()) 0.0
        else if (value < 0.0) 0.0
        else if (value > state.grandTotal) state.grandTotal
        else value
        val tunai = state.grandTotal - safe
        state = state.copy(returHead = state.returHead.copy(nonTunai = safe, totalBayar = state.grandTotal, tunai = tunai))
    }

    internal fun refreshPaymentFields() {
        // The base is state.totalBayar, whereas onNonTunaiChange clamps against state.grandTotal.
        val total = state.totalBayar
        // Potong Nota / Kredit → jBayar dan nonTunai di-nol-kan.
        val isInternal = (state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit")
        if (isInternal) {
            state = state.copy(returHead = state.returHead.copy(
                totalBayar = total, tunai = 0.0, nonTunai = 0.0
            ))
            return
        }
        // For other methods, the stored non-cash amount is kept but clamped into 0..total, and the
        // rest becomes cash. Example: total 80000 with 100000 stored gives nonTunai 80000 and
        // tunai 0. With 30000 stored, tunai is 50000.
        val existingNon = state.returHead.nonTunai ?: 0.0
        val nonTunaiClamped = if (existingNon < 0.0) 0.0 else if (existingNon > total) total else existingNon
        val tunaiOtomatis = total - nonTunaiClamped
        state = state.copy(
            returHead = state.returHead.copy(
                totalBayar = total,
                tunai = tunaiOtomatis,
                nonTunai = nonTunaiClamped
            )
        )
    }

    fun openBatchDialog(index: Int) {
        // An index out of range, or a row without an item code, opens nothing.
        val item = state.cartItems.getOrNull(index) ?: return
        val kodeBarang = item.kodeBarang ?: return
        scope.launch {
            // Any failure loading batches still opens the dialog, with an empty list.
            val batches = try {
                sumberStok.batchBarang(kodeBarang)
            } catch (e: Exception) { emptyList() }
            // The dialog is prefilled with the row's current batch and expiry, or empty strings
            // when they are unset.
            state = state.copy(
                showBatchDialog = true,
                batchDialogIndex = index,
                batchDialogNoBatch = item.noBatch ?: "",
                batchDialogTglExpired = item.tglExpired ?: "",
                batchDialogAvailable = batches
            )
        }
    }

    fun closeBatchDialog() {
        state = state.copy(showBatchDialog = false)
    }

    fun onBatchDialogSelect(noBatch: String, tglExpired: String) {
        val idx = state.batchDialogIndex
        // batchDialogIndex is checked against the current cart size. An out-of-range index leaves
        // everything unchanged, including the open dialog.
        if (idx < 0 || idx >= state.cartItems.size) return
        val currentItem = state.cartItems[idx]
        // A blank batch or expiry is stored as null, so choosing empty values clears them from the
        // row.
        val newItems = state.cartItems.toMutableList().apply {
            this[idx] = currentItem.copy(
                noBatch = noBatch.ifBlank { null },
                tglExpired = tglExpired.ifBlank { null }
            )
        }
        state = state.copy(
            showBatchDialog = false,
            cartItems = newItems
        )
    }

    fun removeItem(index: Int) {
        // The remaining rows keep their ids and noUrut values, and totals are refreshed
        // afterwards.
        val newItems = state.cartItems.toMutableList().apply { removeAt(index) }
        state = state.copy(cartItems = newItems)
        refreshPaymentFields()
    }

    // Harga pokok retur = hpp dari detail pembelian.
    // Prioritas: hpp dari nota sumber. Fallback ke hpp barang terakhir dari laporan
    // pembelian sejak awal tahun lalu. Tidak ada fallback hargaBeli/harga kasir.
    private suspend fun hargaPokokDariNota(kode: String, notaSumber: String? = null): Double {
        // A blank code returns 0 without any lookup. Callers treat 0 as not found.
        if (kode.isBlank()) return 0.0

        val ref = notaSumber?.trim().orEmpty()
        if (ref.isNotEmpty()) {
            try {
                // Among the note's lines for this code, the one with the greatest noTrx is taken.
                // A zero or missing hpp, or a read error, falls through to the history search.
                val dariNota = sumberLaporan.beliDetails(listOf(ref))
                    .filter { it.kodeBarang == kode }
                    .maxByOrNull { it.noTrx }
                    ?.hpp ?: 0.0
                if (dariNota > 0.0) return dariNota
            } catch (e: Exception) {
                println("hargaPokokDariNota($kode, nota=$ref) gagal: ${e.message}")
            }
        }

        return try {
            val sampai = DateTimeUtils.getCurrentDateTimeString()
            // The fallback window starts on January 1 of the year before the year read from the
            // first four characters of the current date-time string. An unreadable year, or one
            // not above 2000, uses the fixed earliest start in the code. The line with the
            // greatest noTrx wins, and any failure gives 0.
            val tahun = sampai.take(4).toIntOrNull() ?: 0
            val dari = if (tahun > 2000) "${tahun - 1}-01-01" else "2000-01-01"
            sumberLaporan.beliDetailsBarang(kode, dari, sampai)
                .maxByOrNull { it.noTrx }
                ?.hpp ?: 0.0
        } catch (e: Exception) {
            println("hargaPokokDariNota($kode) gagal: ${e.message}")
            0.0
        }
    }

    /**
     * Detail retur untuk simpan NON-PKP. Bila potong PPN non-PKP aktif, subHarga/harga dikirim
     * NETTO (dibagi 1 + tarif/100). pokokPem diisi hpp dari hargaPokokDariNota, dengan
     * fallback ke harga yang diketik.
     */
    private suspend fun detailUntukSimpanNonPkp(
        trxId: String?,
    ): List<ReturBeliModel> {
        // tarifPotongPpn is a percentage. Example: rate 11, subHarga 111000 and qty 10 give faktor
        // 1.11, subNet 100000 after bulatkan2, and harga 10000. With the toggle off, faktor is 1
        // and amounts pass through unchanged.
        val potong = state.potongPpnNonPkpAktif
        val faktor = if (potong) 1.0 + (state.tarifPotongPpn / 100.0) else 1.0

        // Reads state.cartItems when it runs, not the list saveTransaction prepared. Each row is
        // stamped with trxId, or an empty string when it is null.
        return state.cartItems.map { item ->
            val qty = item.qty ?: 0.0
            val subKetik = item.subHarga ?: 0.0

            val subNet = if (potong) bulatkan2(subKetik / faktor) else subKetik
            val hargaKetik = item.harga ?: 0.0
            // hargaPokokDariNota runs once per row, one after another. Each call may read the
            // report source twice.
            val hppNota = hargaPokokDariNota(item.kodeBarang ?: "", state.fakturPotong?.noTrx)
                .takeIf { it > 0.0 } ?: hargaKetik
            // harga is recomputed from the net subtotal. A row with zero or negative qty keeps its
            // typed harga.
            val harga = if (qty > 0.0) bulatkan2(subNet / qty) else hargaKetik
            item.copy(
                noTrx = trxId.orEmpty(),
                harga = harga,
                subHarga = subNet,
                hpp = hppNota,
            )
        }
    }

    /**
     * Detail retur untuk simpan PKP: pokokPem diisi hpp dari hargaPokokDariNota bila > 0,
     * selain itu nilai pokokPem baris dibiarkan.
     */
    private suspend fun detailUntukSimpanPkp(
        trxId: String?,
        details: List<ReturBeliModel>,
    ): List<ReturBeliModel> {
        // Only noTrx changes, plus hpp when the lookup finds a positive value. harga and subHarga
        // keep their cart values.
        return details.map { item ->
            val hargaPokok = hargaPokokDariNota(item.kodeBarang ?: "", state.fakturPotong?.noTrx)
            val hppNota = hargaPokok.takeIf { it > 0.0 }
            if (hppNota == null) {
                item.copy(noTrx = trxId.orEmpty())
            } else {
                item.copy(noTrx = trxId.orEmpty(), hpp = hppNota)
            }
        }
    }

    fun saveTransaction() {
        // A non-null validation message from the state blocks saving and is shown as a warning.
        state.pesanValidasiSimpan?.let { pesan ->
            state = state.copy(toastMessage = pesan, toastLevel = ToastLevel.Warning)
            return
        }
        state = state.copy(isLoading = true)
        // The header is built from state synchronously, before the coroutine starts, so later
        // edits do not change this save. Non-PKP details differ: detailUntukSimpanNonPkp reads the
        // cart when it runs.
        val now = DateTimeUtils.getCurrentDateTimeString()
        val trxId = state.returHead.noTrx
        // Potong nota and kredit returns carry no cash or non-cash payment
        val potongNota = state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit"
        // For potong_nota and kredit, pisahBayar is called with a null method and its split is not
        // used. Both tunai and nonTunai are stored as 0 in that case.
        val pisahRetur = MetodeBayarNota.pisahBayar(if (potongNota) null else state.metodeBayar, state.totalBayar)
        val nonTunai = if (potongNota) 0.0 else pisahRetur.nonTunai
        // ppn stores the rate and ppnRpt the amount. totalNilaiBarang is the state's dpp, and the
        // chosen origin note, if any, goes into noFakturPotong.
        val header = state.returHead.copy(
            tanggal = now,
            lokasi = state.selectedLokasi,
            totalNilaiBarang = state.dpp,
            ppn = state.ppnRate,
            ppnRpt = state.ppnAmount,
            totalBayar = state.totalBayar,
            tunai = if (potongNota) 0.0 else pisahRetur.tunai,
            nonTunai = nonTunai,
            metodeBayar = state.metodeBayar ?: "tunai", // layar menampilkan Tunai bila belum dipilih
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bankBG = state.bankBG,
            tipePpn = state.inputTipePpn,
            noFakturPotong = state.fakturPotong?.noTrx
        )
        var details = state.cartItems.map { it.copy(noTrx = trxId) }
        scope.launch {
            try {
                // For PKP, the cart's prices are kept and only hpp is filled in. For non-PKP, the
                // rows are rebuilt, netting out the tax when potongPpnNonPkpAktif is set.
                details = if (state.pkpAktif) detailUntukSimpanPkp(trxId, details) else detailUntukSimpanNonPkp(trxId)
                localReturBeliRepository.saveTransaction(header, details)
                state = state.copy(isLoading = false, toastMessage = "Retur $trxId berhasil disimpan", toastLevel = ToastLevel.Success)
                // Printing uses the in-memory header but reads the details back from the
                // repository. It runs in its own launch, so a print failure does not undo the
                // save.
                cetakNota(header)
            } catch (e: Exception) {
                // Neither branch starts a new transaction, so the cart stays in the form.
                state = state.copy(isLoading = false, toastMessage = "Gagal menyimpan retur: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun cetakNota(item: ReturBeliHeadModel) {
        scope.launch {
            try {
                val detail = localReturBeliRepository.getDetails(item.noTrx)
                // A supplier lookup error is caught here. It only leaves the address and phone
                // empty on the note.
                val supplier: SupplierModel? = item.supplier
                    ?.takeIf { !it.isNullOrBlank() }
                    ?.let { kode -> runCatching { supplierRepository.getSupplierByKode(kode) }.getOrNull() }
                // Each stored line becomes a print row. A missing subHarga is rebuilt as harga
                // times qty, and discPct is always 0.
                val rows = detail.map { d ->
                    NotaReturBeliRow(
                        kodeBarang = d.kodeBarang ?: "",
                        namaBarang = d.namaBarang?.takeIf { it.isNotBlank() } ?: d.kodeBarang ?: "",
                        qty = d.qty?.toDouble() ?: 0.0,
                        satuan = d.satuan ?: "",
                        harga = d.harga?.toDouble() ?: 0.0,
                        discPct = 0.0,
                        subtotal = d.subHarga ?: ((d.harga?.toDouble() ?: 0.0) * (d.qty?.toDouble() ?: 0.0)),
                        lokasi = d.lokasi,
                        isBKP = (d.bkp?.toInt() ?: 0) == 1
                    )
                }
                // Example: nominal 111000 against row subtotals of 100000 gives selisih 11000,
                // which is above the 0.01 tolerance, so isLain is true. Equal totals give false.
                val totalRetur = item.nominal ?: item.totalBayar ?: 0.0
                val subtotBarang = rows.sumOf { it.subtotal }
                val selisih = totalRetur - subtotBarang
                val data = NotaReturBeliData(
                    noTrx = item.noTrx,
                    tanggal = item.tanggal ?: "",
                    supplier = item.supplier,
                    namaSupplier = item.namaSupplier,
                    alamatSupplier = supplier?.alamat,
                    teleponSupplier = supplier?.telp,
                    keterangan = detail.firstOrNull { !it.keterangan.isNullOrBlank() }?.keterangan,
                    metodeBayar = item.metodeBayar,
                    bank = item.bankBG,
                    noFakturPotong = item.noFakturPotong,
                    nilaiPotong = if (item.metodeBayar == "potong_nota") item.totalBayar ?: 0.0 else 0.0,
                    tipePpn = item.tipePpn ?: "EXCLUDED",
                    ppnRate = item.ppn ?: 0.0,
                    ppnAmount = item.ppnRpt ?: 0.0,
                    dpp = item.totalNilaiBarang ?: 0.0,
                    totalRetur = totalRetur,
                    isLain = selisih > 0.01,
                    details = rows,
                    kasir = sessionManager.userName
                )
                val printer = snr.keikopos.hardware.NotaReturBeliPrinter()
                // Without an active target printer, nothing is sent and a warning says where to
                // choose one.
                if (!printer.isTargetPrinterAktif()) { state = state.copy(toastMessage = "Printer dokumen belum dipilih — atur di Pengaturan > Alat Kasir (Printer Faktur).", toastLevel = ToastLevel.Warning); return@launch }
                printer.print(data)
                state = state.copy(toastMessage = "Nota Retur ${item.noTrx} dikirim ke printer", toastLevel = ToastLevel.Success)
            } catch (e: Exception) {
                println("Error mencetak nota retur beli: ${e.message}")
                state = state.copy(toastMessage = "Gagal mencetak nota retur: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun deleteHistory(item: ReturBeliHeadModel) {
        // The delete runs only when the session user has the Editing permission, or after a
        // permitted user confirms a password.
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                try {
                    localReturBeliRepository.deleteTransaction(item.noTrx)
                    state = state.copy(isLoading = false, toastMessage = "Retur berhasil dihapus", toastLevel = ToastLevel.Success)
                    // After a successful delete, history is reloaded inside the same coroutine.
                    loadHistory()
                } catch (e: Exception) {
                    state = state.copy(isLoading = false, toastMessage = e.message)
                }
            }
        }
    }

    /** Buka / tutup baris-baris retur [noTrx] di riwayat; baris dimuat sekali lalu disimpan di expandedDetails. */
    fun onHistoryExpand(noTrx: String) {
        // Tapping the open row collapses it to null; tapping any other row opens it. Example: with
        // X open, a tap on X gives null and a tap on Y gives Y.
        state = state.copy(expandedNoTrx = noTrx.takeIf { it != state.expandedNoTrx })
        // Details are fetched only when opening a row not yet in expandedDetails. The cache is not
        // cleared here, so reopening a row shows the first load.
        if (state.expandedNoTrx == null || state.expandedDetails.containsKey(noTrx)) return
        scope.launch {
            try {
                val rincian = localReturBeliRepository.getDetails(noTrx)
                state = state.copy(expandedDetails = state.expandedDetails + (noTrx to rincian))
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Gagal memuat detail nota $noTrx: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun undeleteHistory(item: ReturBeliHeadModel) {
        // Goes through the same authorization gate as deleteHistory and reloads history after
        // success.
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                try {
                    localReturBeliRepository.undeleteTransaction(item.noTrx)
                    state = state.copy(isLoading = false, toastMessage = "Retur berhasil dipulihkan", toastLevel = ToastLevel.Success)
                    loadHistory()
                } catch (e: Exception) {
                    state = state.copy(isLoading = false, toastMessage = e.message)
                }
            }
        }
    }

    private fun loadBankList() {
        scope.launch {
            try {
                // Each getAll call returns a flow, and first() takes only its first emission.
                // Later changes to the chart of accounts do not update availableBanks.
                val coARepo = repositorySwitcher.getCoARepository()

                // --- LOGIC CERDAS (TRIPLE NODE) ---
                // 1. Ambil Grup Temanya
                val allGroups = coARepo.getAllGroups().first()
                val bankGroupIds = allGroups
                    .filter { it.categoryId == 1 } // Ambil Grup dengan categoryId 1
                    .map { it.id }.toSet()

                // 2. Ambil Header Anaknya yang namanya mengandung "BANK"
                val allHeaders = coARepo.getAllHeaders().first()
                val bankHeaderIds = allHeaders
                    .filter { header ->
                        header.groupId in bankGroupIds &&
                                header.nama.contains("BANK", ignoreCase = true)
                    }
                    .map { it.id }.toSet()

                // 3. Ambil Akun Ujungnya (Tampilkan HANYA yang headerId-nya cocok dengan Header Bank)
                val allAkun = coARepo.getAllAkun().first()
                // Accounts count only when their header is in a matching group and the header's
                // name contains "BANK". Each entry is formatted "kodeAkun - nama".
                val bankList = allAkun
                    .filter { it.headerId in bankHeaderIds }
                    .map { "${it.kodeAkun} - ${it.nama}" }

                // If any step fails, availableBanks keeps its previous value, which is empty on
                // the first load.
                availableBanks = bankList

            } catch (e: Exception) {
                println("Error loading banks: ${e.message}")
                AppErrorLog.lapor(
                    "UI",
                    "loadBankList",
                    "Error loading banks: ${e.message}",
                    e::class.simpleName
                )
            }
        }
    }

    fun checkAuthorization(action: () -> Unit) {
        val currentAccess = sessionManager.currentHakAkses
        // A null access record counts as not permitted. When permitted, the action runs at once on
        // the caller's thread, with no dialog.
        if (currentAccess?.hasPermission("Editing") == true) {
            action()
        } else {
            // The action is held until confirmAuth or closeAuth. A second gated call before then
            // replaces it.
            pendingAuthAction = action
            // Offer only users whose access level is allowed to edit
            scope.launch {
                val users = userRepository.getActiveUsers()
                // A user is offered when their level appears among the access levels that grant
                // Editing. A null level is compared as an empty string.
                val authLevels = hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = users.filter { (it.level ?: "") in authLevels }

                // The first eligible user is preselected, and the password input and error are
                // reset. With no eligible users, the dialog opens with an empty list and no
                // selection.
                state = state.copy(
                    authState = state.authState.copy(
                        isAuthVisible = true,
                        authUsers = authUsers.map { UserEntity(it.id, it.userId, it.userName, it.password, it.level.orEmpty(), it.rowVersion, it.isDeleted, 0) },
                        selectedAuthUser = authUsers.firstOrNull()?.let { UserEntity(it.id, it.userId, it.userName, it.password, it.level.orEmpty(), it.rowVersion, it.isDeleted, 0) },
                        authPasswordInput = "",
                        authErrorMessage = null
                    )
                )
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun closeAuth() {
        // Cancelling drops the pending action, so it never runs.
        state = state.copy(authState = state.authState.copy(isAuthVisible = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        // Without a selected user, confirming does nothing.
        val selected = state.authState.selectedAuthUser ?: return
        // The stored password is compared with the typed input by plain string equality.
        if (selected.password == state.authState.authPasswordInput) {
            // The dialog and the pending slot are cleared before the action runs. An action that
            // starts another gated request therefore keeps its new pending action.
            val action = pendingAuthAction

            state = state.copy(authState = state.authState.copy(isAuthVisible = false))
            pendingAuthAction = null

            action?.invoke()
        } else {
            // A wrong password keeps both the dialog and the pending action open and only shows
            // the error.
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
        }
    }

    fun applyCustomDateRange(start: String, end: String) {
        // Both ends are stored and the page reset in one copy. The reload happens only while
        // "Custom" is the active filter.
        state = state.copy(currentPage = 1, historyStartDate = start, historyEndDate = end)
        // Only reload when the custom range filter is the active one
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onPageChange(page: Int) {
        // Pages start at 1, so 0 or a negative page is raised to 1.
        state = state.copy(currentPage = page.coerceAtLeast(1))
        scope.launch { loadHistory() }
    }

    fun onPageSizeChange(size: Int) {
        // A non-positive size, or the current size, is ignored. A new size restarts from page 1.
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(currentPage = 1, historyPageSize = size)
            scope.launch { loadHistory() }
        }
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        // Showing or hiding deleted rows returns to page 1 and reloads.
        state = state.copy(currentPage = 1, tampilkanYangDihapus = value)
        scope.launch { loadHistory() }
    }

    fun onKodeInputChange(value: String) {
        // Only stores the text. The lookup waits for checkBarang.
        state = state.copy(inputKodeBrg = value)
    }
}

/**
 * Rentang bulan untuk nota asal.
 */
private const val BULAN_NOTA_ASAL = 24
