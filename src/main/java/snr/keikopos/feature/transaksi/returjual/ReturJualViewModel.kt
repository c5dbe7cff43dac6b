/*
 * Runs the sales-return screen. It builds a return from scanned or picked goods and prices lines
 * from a chosen original invoice when there is one. It splits the payment by method, saves the
 * return, and pages through return history. All screen data lives in one immutable ReturJualState
 * held as Compose state, and each change replaces it with a modified copy, mostly from coroutines
 * in scope. A typical entry goes like this: checkBarang fills the entry row, then selectVarian,
 * selectUnit or onSatuanChange refine it, then addItem merges it into cartItems and
 * refreshPaymentFields re-splits the payment. saveTransaction then validates and hands header and
 * lines to saveTransactionBody, while delete and restore wait behind checkAuthorization.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange
import kotlinx.coroutines.flow.first
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import java.util.UUID
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.models.v_BarangModel
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.minus
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.toBarisNotaAsalJual
import snr.keikopos.models.ReturJualModel
import snr.keikopos.util.DateTimeUtils
import kotlinx.coroutines.runBlocking
import kotlin.math.round
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.shared.penjualan.MetodeBayarNota
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import androidx.lifecycle.viewModelScope
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.kurangiSudahDiretur

/**
 * Does not extend any base class; its coroutines run only in its own scope, and constructing it
 * starts the loads in init at once.
 */
class ReturJualViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     * Work runs on the Default dispatcher, not the main thread, one coroutine step at a time so that
     * two loads copying [state] at once cannot drop each other's changes.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))

    /**
     * The setter is internal, so extension functions in this package such as undeleteHistoryItem
     * can write it. selectedLokasi starts from the session, so a location exists before loadLokasi
     * finishes.
     */
    var state by mutableStateOf(ReturJualState(selectedLokasi = sessionManager.lokasi))
        internal set

    // ── Available Banks ──────────────────
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        /**
         * Filled by loadBankList with "kodeAkun - nama" strings; onBankChange later keeps only the
         * text before " - ", so the head stores the account code.
         */
        private set

    /**
     * These getters ask repositorySwitcher on each access instead of keeping a repository, so
     * every call uses whatever the switcher returns at that moment.
     */
    private val localReturJualRepository get() = repositorySwitcher.localReturJualRepository
    val returJualRepository get() = repositorySwitcher.returJualRepository
    private val lokasiRepository get() = repositorySwitcher.lokasiRepository
    private val barangRepository get() = repositorySwitcher.barangRepository
    val userRepository get() = repositorySwitcher.userRepository
    val hakAksesRepository get() = repositorySwitcher.hakAksesRepository
    private val customerRepository get() = repositorySwitcher.customerRepository
    val localPiutangRepository get() = repositorySwitcher.localPiutangRepository
    private val sumberStok get() = repositorySwitcher.sumberDataStok
    private val sumberLaporan get() = repositorySwitcher.sumberDataLaporan

    // ══════════════════════════════════════════════════════════════════════
    // INIT
    // ══════════════════════════════════════════════════════════════════════

    init {
        // Each of the three calls launches its own coroutine and returns at once. Their steps
        // interleave at suspension points, so the new transaction may be set up before customers
        // or locations have arrived.
        loadInitialData()
        newTransaction()
        loadBankList()
    }

    /**
     * Action parked while the authorization dialog is open; confirmAuth takes it, clears it and
     * runs it, and closeAuth drops it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * The three loads run one after another in a single coroutine, so the PPN rate is read only
     * after customers and locations. Each load catches its own errors, so one failure does not
     * stop the next.
     */
    private fun loadInitialData() {
        scope.launch {
            loadCustomers()
            loadLokasi()
            loadPpnRate()
        }
    }

    /**
     * PPN applies only when the company exists and has pkp == 1. For example, pkp 1 with ppnVal
     * 11.0 gives ppnRate 11.0, pkp 0 gives 0.0, and a null ppnVal gives 0.0. tipePpn falls back to
     * "EXCLUDED" when the setting is absent.
     */
    private suspend fun loadPpnRate() {
        try {
            val perusahaan = repositorySwitcher.perusahaanRepository.getPerusahaan()
            val isPkp = perusahaan != null && perusahaan.pkp == 1
            // The !! cannot fail here because isPkp is true only when perusahaan is non-null.
            val ppnRate = if (isPkp) (perusahaan!!.ppnVal ?: 0.0) else 0.0
            val tipePpn = AppSettingService().getItem("tipe_ppn") ?: "EXCLUDED"
            state = state.copy(ppnRate = ppnRate, tipePpn = tipePpn)
        } catch (e: Exception) {
            println("Error loading PPN rate: ${e.message}")
            AppErrorLog.lapor(
                layer         = "UI",
                fungsi        = "loadPpnRate",
                pesan         = "Error loading PPN rate: ${e.message}",
                kategori      = e::class.simpleName
            )
        }
    }

    /**
     * Reads one page of history for the current keyword, page, page size, deleted-entries flag and
     * date range; the range comes from resolveDateRange on the chosen filter label and the custom
     * start and end dates. isLoadingHistory is cleared on both success and failure.
     */
    suspend fun loadHistory() {
        state = state.copy(isLoadingHistory = true)
        try {
            val tz = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(tz).date
            var from = today.toString()
            var to = "$today 23:59:59"

            val filterEnum = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(filterEnum, today, state.historyStartDate, state.historyEndDate)
            from = dateRange.from
            to = dateRange.to

            val result = localReturJualRepository.getPagedHistory(
                keyword = state.searchTerm,
                page = state.currentPage,
                pageSize = state.historyPageSize,
                dateFrom = from,
                dateTo = to,
                showDeleted = state.tampilkanYangDihapus
            )
            state = state.copy(
                isLoadingHistory = false,
                historyResult = result
            )
            // Total only counts entries that are not deleted
            val total = result?.items?.filter { !it.isDeleted }?.sumOf { it.nominal ?: 0.0 } ?: 0.0
            // The total covers only the items of the current page. For example, items of 50 000,
            // 20 000 (deleted) and null nominal give 50 000.
            state = state.copy(totalRetur = total)
        } catch (e: Exception) {
            state = state.copy(
                isLoadingHistory = false,
                toastMessage = "Gagal memuat riwayat: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }

    /**
     * On failure listCustomer keeps its previous value; the error is printed and reported to
     * AppErrorLog.
     */
    private suspend fun loadCustomers() {
        try {
            val customers = customerRepository.getCustomerList()
            state = state.copy(listCustomer = customers)
        } catch (e: Exception) {
            println("Error load customers: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "loadCustomers", "Error load customers: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * On failure both the list and the selection stay as they were, which leaves the session
     * location from the initial state.
     */
    private suspend fun loadLokasi() {
        try {
            val lokasiList = lokasiRepository.getLokasiList()
            val defaultLokasi = sessionManager.lokasi
            
            // Example: list [GD, TK2], no previous selection and session location TK. Neither of
            // the first two rules matches, so GD, the first entry, is chosen.
            val finalLokasi = when {
                // 1. Gunakan yang sudah dipilih sebelumnya jika masih ada di list
                state.selectedLokasi.isNotBlank() && lokasiList.any { it.kode == state.selectedLokasi } -> state.selectedLokasi
                // 2. Prioritaskan lokasi dari sesi apabila ada di list
                lokasiList.any { it.kode == defaultLokasi } -> defaultLokasi
                // 3. Jika lokasi sesi tidak ada di daftar, gunakan item pertama
                lokasiList.isNotEmpty() -> lokasiList.first().kode
                // 4. Jika daftar benar-benar kosong, gunakan default sesi atau fallback teknis
                else -> defaultLokasi.takeIf { it.isNotBlank() } ?: "TK"
            }
            state = state.copy(
                listLokasi = lokasiList,
                selectedLokasi = finalLokasi
            )
        } catch (e: Exception) {
            println("Error load lokasi: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "loadLokasi", "Error load lokasi: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * showList is read after it is flipped. Switching to the list reloads history; switching back
     * to entry starts a new transaction, which discards the current cart.
     */
    fun toggleView() {
        state = state.copy(showList = !state.showList)
        if (state.showList) {
            scope.launch { loadHistory() }
        } else {
            newTransaction()
        }
    }

    /**
     * Everything runs inside the coroutine, so callers see the reset only once it gets its turn.
     * The head is replaced whole, so payment amounts, bank and customer name of the previous head
     * are dropped.
     */
    fun newTransaction() {
        scope.launch {
            // The number is generated inside the coroutine, so returHead keeps its previous number
            // until this step runs.
            val rtno = IdGenerator.generateTrxNo(TransactionType.RETUR_PENJUALAN)
            // Resets every entry, search and print field (the entry row through resetInput), so
            // nothing from the previous transaction carries into the new one. The head gets a
            // fresh UUID, the generated number, customer "000" and position "RESERVED".
            state = state.copy(
                rtno_r = "",
                inputQty = 1.0,
                cashAmount = 0.0,
                selectedItem = null,
                cartItems = emptyList(),
                returHead = ReturJualHeadModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = rtno,
                    customer = "000",
                    position = "RESERVED",
                    createdBy = sessionManager.userId
                ),
                showPrint = false,
                printLines = emptyList(),
                printHead = null,
                printPayments = emptyList(),
                showPilihFaktur = false,
                listFakturBelumLunas = emptyList(),
                fakturPotong = null,
                barisNotaAsal = emptyList(),
                invoiceSearchQuery = "",
                showFindBarangModal = false,
                productSearchResults = emptyList(),
                selectedBarang = null,
                productSearchQuery = ""
            )
            resetInput()
            updateFocusTarget(ReturJualState.FocusTarget.Barcode)
        }
    }

    /**
     * Only stores the keyword; history is not reloaded here, so the new keyword takes effect on
     * the next loadHistory call.
     */
    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    /**
     * Any filter change returns to page 1 before reloading, so the page index cannot point past
     * the new result.
     */
    fun onDateFilterChange(filter: String) {
        state = state.copy(currentPage = 1, historyDateFilter = filter)
        scope.launch { loadHistory() }
    }

    /**
     * The start date is used only by the "Custom" filter, so under other filters it is stored
     * without a reload.
     */
    fun onStartDateChange(date: String) {
        state = state.copy(currentPage = 1, historyStartDate = date)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    /**
     * Resolves a code into the entry row; a blank code opens product search instead. Sources are
     * tried in order: product code, multi-price barcode, variant barcode, batch number, unit
     * barcode, and the first hit wins. Then one of three paths runs: a matched unit is added at
     * once, sold units open the unit picker, or else the row is filled for unit, variant and qty
     * entry.
     */
    fun checkBarang(kode: String? = null) {
        val query = kode ?: state.inputKodeBrg
        if (query.isBlank()) {
            openFindBarang()
            return
        }

        scope.launch {
            try {
                // --- Find barang (multi-source fallback) ---
                var found: v_BarangModel? = barangRepository.getVBarangByKodePreferLokasi(query, state.selectedLokasi)
                var multiSatuan = ""

                // A multi-price barcode names both a product and a unit; that unit is kept in
                // multiSatuan so path 3 can price by it.
                if (found == null) {
                    val multiMatch = barangRepository.getMultiPriceByBarcode(query).firstOrNull()
                    if (multiMatch != null) {
                        val kodeMulti = multiMatch.kode
                        found = if (kodeMulti != null) {
                            barangRepository.getVBarangByKodePreferLokasi(kodeMulti, state.selectedLokasi)
                        } else {
                            null
                        }
                        multiSatuan = multiMatch.satuan.toString()
                    }
                }

                // Resolve barang via sumberStok — varian barcode, batch, unit barcode
                var matchedVarianBarcode: BarangVarianEntity? = null
                var varianBarang: BarangVarianEntity? = null
                if (found == null) {
                    // Failures of the fallback sources count as no match, so a failing source only
                    // moves on to the next one.
                    varianBarang = try { sumberStok.varianBarcode(query) } catch (_: Exception) { null }
                    // Kept apart because a barcode that names one variant fixes the variant and
                    // keeps the variant picker closed later.
                    matchedVarianBarcode = varianBarang
                    if (varianBarang != null) {
                        found = barangRepository.getVBarangByKodePreferLokasi(varianBarang.kodeBarang, state.selectedLokasi)
                    }
                }

                if (found == null) {
                    try {
                        val batch = sumberStok.batchNoBatch(query)
                        if (batch != null) {
                            found = barangRepository.getVBarangByKodePreferLokasi(batch.kodeBarang, state.selectedLokasi)
                        }
                    } catch (_: Exception) {
                    }
                }

                var unitMatched: BarangUnitEntity? = null
                if (found == null) {
                    unitMatched = try {
                        sumberStok.unitBarcode(query)
                    } catch (_: Exception) { null }
                    if (unitMatched != null) {
                        found = barangRepository.getVBarangByKodePreferLokasi(unitMatched.kodeBarang, state.selectedLokasi)
                    }
                }

                // Nothing matched: a warning is shown and the search dialog opens, with the typed
                // code left in the entry row.
                if (found == null) {
                    state = state.copy(
                        toastMessage = "Barang tidak ditemukan",
                        toastLevel = ToastLevel.Warning
                    )
                    openFindBarang()
                    return@launch
                }

                val kode = found.kode
                // Multi-price rows of the product; all three paths store them in listMultiPrice
                // for later unit choice.
                val multiModels = barangRepository.getMultiPriceByBarang(kode)

                // === PRIORITAS 1: unitMatched langsung ===
                if (unitMatched != null) {
                    // A line of the chosen original invoice for this unit overrides price, qty and
                    // unit, and its values are scaled by the invoice conversion. Example: harga 5
                    // 000, konversi 12 and qty 24 give hargaSatuan 60 000 and qtyUnit 2.
                    val dariNota: BarisNotaAsal? = state.barisNotaAsal.untukUnit(unitMatched)
                    val konvNota: Double = if (dariNota != null && dariNota.konversi > 0)
                        dariNota.konversi else 1.0
                    val hargaSatuan: Double = if (dariNota != null && dariNota.harga > 0)
                        dariNota.harga * konvNota
                    else
                        unitMatched.hargaJual.takeIf { it > 0.0 } ?: found.harga ?: 0.0
                    val namaUnit = unitMatched.nama.ifBlank { unitMatched.barcode }
                    val qtyUnit: Double = if (dariNota != null && dariNota.qty > 0)
                        dariNota.qty / konvNota else 1.0
                    val satuanUnit: String = if (dariNota != null && !dariNota.satuan2.isNullOrBlank())
                        dariNota.satuan2!!
                    else
                        found.satuan ?: ""
                    val varianIdUnit: String? = dariNota?.varianId
                    // The invoice line's name becomes the variant label only when that line
                    // carries a variant id.
                    val varianLabelUnit: String? = dariNota?.namaBarang?.takeIf { varianIdUnit != null }

                    state = state.copy(
                        inputKodeBrg = found.kode,
                        inputQty = qtyUnit,
                        inputHarga = hargaSatuan,
                        selectedBarang = found,
                        listMultiPrice = multiModels,
                        konversi = konvNota,
                        satuan2 = satuanUnit,
                        selectedVarianId = varianIdUnit,
                        selectedVarianLabel = varianLabelUnit ?: "",
                        selectedUnitId = unitMatched.id,
                        selectedUnitLabel = namaUnit
                    )
                    // The unit path adds the line immediately, and addItem then clears the entry
                    // row.
                    addItem()
                    return@launch
                }

                // === Unit list yang berstatus TERJUAL ===
                val allUnits: List<BarangUnitEntity> = try {
                    // Only units with status TERJUAL are offered; a failed read gives an empty
                    // list and the code continues to path 3.
                    sumberStok.unitBarang(kode).filter { it.status == "TERJUAL" }
                } catch (_: Exception) { emptyList() }

                // === PRIORITAS 2: Ada unit terjual -> tampilkan unit picker ===
                if (allUnits.isNotEmpty()) {
                    // The picker takes over here: no line is added until selectUnit or
                    // dismissUnit, and the entry price starts at the product price.
                    state = state.copy(
                        inputKodeBrg = found.kode,
                        inputQty = 1.0,
                        inputHarga = found.harga ?: 0.0,
                        selectedBarang = found,
                        listMultiPrice = multiModels,
                        konversi = 1.0,
                        satuan2 = found.satuan ?: "",
                        showUnitSelector = true,
                        unitOptions = allUnits,
                        selectedVarianId = null, selectedVarianLabel = "",
                        selectedUnitId = null,
                        selectedUnitLabel = ""
                    )
                    return@launch
                }

                // === PRIORITAS 3: Satuan / Price Lookup ===
                val satuan = multiSatuan.ifBlank { found.satuan ?: "" }

                var konv = 1.0
                var harga = found.harga ?: 0.0
                // For a non-base unit, the price is the base price times that unit's qty. For
                // example, base 2 000 and a box of 12 give konv 12 and harga 24 000. A unit
                // without a multi-price row keeps konv 1 and the base price.
                if (satuan != found.satuan) {
                    val mp = multiModels.firstOrNull { it.satuan == satuan }
                    if (mp != null) {
                        konv = mp.qty ?: 1.0
                        harga = (found.harga ?: 0.0) * konv
                    }
                }
                // Barang yang ada di nota asal diretur dengan harga bersih nota itu (sesudah diskon baris).
                state.barisNotaAsal.firstOrNull { it.kodeBarang == kode && it.harga > 0.0 }?.let { harga = it.harga * konv }

                val varianRows: List<BarangVarianEntity> = try {
                    sumberStok.varianBarang(kode)
                } catch (_: Exception) { emptyList() }
                val hasVarian = varianRows.isNotEmpty()
                // The variant picker opens only when the product has variants and the scan did not
                // already name one.
                val showVarianPicker = hasVarian && matchedVarianBarcode == null
                val varianListFinal = if (varianRows.isNotEmpty()) varianRows else emptyList()
                val varianId = matchedVarianBarcode?.id
                // The label is "nilai1 / nilai2", or nilai1 alone when nilai2 is null, the same
                // form selectVarian builds.
                val varianLabel = matchedVarianBarcode?.let {
                    "${it.nilai1 ?: ""}${if (it.nilai2 != null) " / ${it.nilai2}" else ""}"
                } ?: ""

                // Products with variants send focus back to Barcode; otherwise focus goes to unit
                // choice when multi-price rows exist, else straight to qty.
                val focusTarget = when {
                    hasVarian -> ReturJualState.FocusTarget.Barcode
                    multiModels.isNotEmpty() -> ReturJualState.FocusTarget.Satuan
                    else -> ReturJualState.FocusTarget.Qty
                }

                // Path 3 only fills the entry row; the line is added by a later addItem call.
                state = state.copy(
                    inputKodeBrg = found.kode,
                    inputQty = 1.0,
                    inputHarga = harga,
                    selectedBarang = found,
                    listMultiPrice = multiModels,
                    konversi = konv,
                    satuan2 = satuan,
                    focusRequesterTarget = focusTarget,
                    showVarianSelector = showVarianPicker,
                    varianOptions = varianListFinal,
                    selectedVarianId = varianId,
                    selectedVarianLabel = varianLabel
                )
            } catch (e: Exception) {
                // Any error from the main lookups ends here with its message in a danger toast,
                // and the entry row is not filled.
                state = state.copy(
                    toastMessage = "Error: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /**
     * The picked product goes through checkBarang by its code, so it takes the same unit, variant
     * and invoice-price paths as a scan.
     */
    fun onBarangSelected(barang: v_BarangModel) {
        state = state.copy(
            showFindBarangModal = false,
        )
        this.checkBarang(barang.kode)
    }

    /**
     * Focus moves next to unit choice if the product has multi-price rows, else to qty.
     */
    fun selectVarian(varian: BarangVarianEntity) {
        val label = buildString {
            append(varian.nilai1 ?: "")
            if (varian.nilai2 != null) append(" / ${varian.nilai2}")
        }
        state = state.copy(
            selectedVarianId = varian.id,
            selectedVarianLabel = label,
            showVarianSelector = false,
            focusRequesterTarget = if (state.listMultiPrice.isNotEmpty()) {
                ReturJualState.FocusTarget.Satuan
            } else {
                ReturJualState.FocusTarget.Qty
            },
        )
    }

    /**
     * Clearing the chosen variant too means a later addItem records the product without a variant.
     */
    fun dismissVarian() {
        state = state.copy(
            showVarianSelector = false,
            varianOptions = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = "",
        )
    }

    fun selectUnit(unit: BarangUnitEntity) {
        // A matching line from the original invoice takes precedence over the unit's own conversion, price and qty.
        val asal = state.barisNotaAsal.untukUnit(unit)

        // Conversion falls back to 1 when there is no invoice line or its konversi is not
        // positive.
        val faktor = asal?.konversi?.takeIf { it > 0.0 } ?: 1.0
        // Price order: invoice price times conversion, then the unit's own price, then the product
        // price, then 0. Each of the first two is skipped unless positive. Example: invoice harga
        // 4 000 × konversi 6 = 24 000.
        val hargaBaru = asal?.harga?.takeIf { it > 0.0 }?.let { it * faktor }
            ?: unit.hargaJual.takeIf { it > 0.0 }
            ?: state.selectedBarang?.harga
            ?: 0.0

        // Qty is the invoice qty in the chosen unit, e.g. 18 / 6 = 3; no invoice line or a
        // non-positive result gives 1.
        val qtyBaru = asal?.qty
            ?.let { it / faktor }
            ?.takeIf { it > 0.0 }
            ?: 1.0

        // The variant id comes only from the invoice line, so choosing a unit that has no invoice
        // line clears any variant already chosen.
        state = state.copy(
            showUnitSelector = false,
            unitOptions = emptyList(),
            selectedUnitId = unit.id,
            satuan2 = asal?.satuan2?.takeIf { it.isNotBlank() } ?: state.satuan2,
            selectedVarianId = asal?.varianId,
            selectedVarianLabel = asal?.namaBarang?.takeIf { asal.varianId != null }.orEmpty(),
            selectedUnitLabel = unit.nama.ifBlank { unit.barcode },
            konversi = faktor,
            inputHarga = hargaBaru,
            inputQty = qtyBaru,
        )
        state = state.copy(
            focusRequesterTarget = ReturJualState.FocusTarget.Qty,
        )
    }

    /**
     * Closes the picker without a unit; the product stays in the entry row with the price
     * checkBarang set.
     */
    fun dismissUnit() {
        state = state.copy(
            showUnitSelector = false,
            unitOptions = emptyList(),
            selectedUnitId = null,
            selectedUnitLabel = "",
        )
    }

    /**
     * Recomputes conversion and price from the product's base price, replacing any price taken
     * from the original invoice. Nothing happens without a selected product, or when the unit has
     * no multi-price row.
     */
    fun onSatuanChange(satuan: String) {
        val barang = state.selectedBarang ?: return
        if (satuan == barang.satuan) {
            state = state.copy(
                satuan2 = satuan,
                konversi = 1.0,
                inputHarga = barang.harga ?: 0.0,
            )
        } else {
            val mp = state.listMultiPrice.find { it.satuan == satuan } ?: return
            val konversi = mp.qty ?: 1.0
            state = state.copy(
                satuan2 = satuan,
                konversi = konversi,
                inputHarga = (barang.harga ?: 0.0) * konversi,
            )
        }
    }

    fun onQtyChange(value: Double) {
        state = state.copy(inputQty = value)
    }

    /**
     * inputHarga is the price of the chosen unit; addItem divides it by konversi to get the
     * per-base-unit price.
     */
    fun onHargaChange(value: Double) {
        state = state.copy(inputHarga = value)
    }

    /**
     * Any customer change clears the invoice list, the chosen invoice and its lines, then reloads
     * unpaid invoices for the new code. A code not in listCustomer is stored at once, and its name
     * is fetched in the background.
     */
    fun onCustomerChange(kode: String) {
        // The run block returns from the whole function, so the code after it runs only for a
        // customer found in listCustomer.
        val cust = (state.listCustomer.find { it.kode == kode } ?: run {
            state = state.copy(
                returHead = state.returHead.copy(customer = kode),
                listFakturBelumLunas = emptyList(),
                fakturPotong = null,
                barisNotaAsal = emptyList(),
            )
            scope.launch {
                val nama = customerRepository.getCustomerByKode(kode)?.nama
                // The fetched name is applied only if the same customer is still selected. With no
                // name found, the code itself is shown when the current name is blank or
                // "RESERVED".
                if (!nama.isNullOrBlank() && state.returHead.customer == kode)
                    state = state.copy(returHead = state.returHead.copy(namaCustomer = nama))
                else if (state.returHead.namaCustomer.isNullOrBlank() || state.returHead.namaCustomer == "RESERVED")
                    state = state.copy(returHead = state.returHead.copy(namaCustomer = kode))
            }
            this.muatFakturBelumLunas()
            return
        })
        state = state.copy(returHead = state.returHead.copy(customer = kode, namaCustomer = cust.nama), listFakturBelumLunas = emptyList(), fakturPotong = null, barisNotaAsal = emptyList())
        this.muatFakturBelumLunas()
    }

    /**
     * A blank code or the walk-in customer "000" clears the list without a lookup. takeFull is
     * read before launching, so a method change made afterwards does not affect this load.
     */
    fun muatFakturBelumLunas() {
        val kode = state.returHead.customer
        if (kode.isNullOrBlank() || kode == "000") {
            state = state.copy(
                memuatFaktur = false,
                listFakturBelumLunas = emptyList(),
            )
            return
        }
        state = state.copy(memuatFaktur = true)
        val takeFull = state.metodeBayar == "potong_nota"
        scope.launch {
            muatFakturBelumLunasBody(takeFull, kode)
        }
    }

    /**
     * Returns the customer's non-deleted sales heads from BULAN_NOTA_ASAL months before today up
     * to today, newest first by the tanggal string. The name falls back to the customer code.
     */
    suspend fun muatSemuaNotaCustomer(kode: String): List<FakturPilihan> {
        val hariIni = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val awal = hariIni.minus(DatePeriod(months = BULAN_NOTA_ASAL)).toString()
        return sumberLaporan.jualHeads(awal, hariIni.toString())
            .filter { it.customer == kode && it.isDeleted == 0 }
            .map { h ->
                FakturPilihan(h.id, h.noTrx, h.tanggal, h.jTempo, h.namaCustomer ?: h.customer, h.total, h.sisa)
            }
            .sortedByDescending { it.tanggal }
    }

    fun bukaPilihFaktur() { state = state.copy(showPilihFaktur = true) }
    fun tutupPilihFaktur() { state = state.copy(showPilihFaktur = false) }
    /**
     * Choosing or clearing an invoice first drops the previous invoice lines, so prices never come
     * from two invoices. A null or blank number stops there. Otherwise the lines are read in the
     * background and reduced by the qty already returned against that invoice.
     */
    fun onFakturPotongSelected(faktur: FakturPilihan?) {
        state = state.copy(fakturPotong = faktur, barisNotaAsal = emptyList(), showPilihFaktur = false)
        val noTrx = faktur?.noTrx.orEmpty().trim()
        if (noTrx.isEmpty()) return

        scope.launch {
            try {
                val details = sumberLaporan.jualDetails(listOf(noTrx))
                val barisNota = details.toBarisNotaAsalJual().kurangiSudahDiretur(returJualRepository.qtySudahDiretur(noTrx))
                // The lines are applied only if the same invoice is still selected, so a slower
                // read for an earlier choice cannot overwrite a newer one.
                if (state.fakturPotong?.noTrx == noTrx) {
                    state = state.copy(barisNotaAsal = barisNota)
                }
            } catch (e: Exception) {
                println("[ReturJual] rincian nota asal $noTrx gagal dibaca: ${e.message}")
                AppErrorLog.lapor("UI", "onFakturPotongSelected",
                    "Rincian nota asal ${noTrx} gagal dibaca: ${e.message}", e::class.simpleName)
                // On failure barisNotaAsal stays empty, so the entry paths fall back to product
                // and unit prices, as the toast tells the user.
                state = state.copy(
                    toastMessage = "Rincian nota $noTrx gagal dibaca — qty & harga retur diisi manual",
                    toastLevel = ToastLevel.Warning
                )
            }
        }
    }

    /**
     * Only lines added afterwards take the new location; lines already in the cart keep their
     * lokasi.
     */
    fun onLokasiChange(kode: String) {
        state = state.copy(selectedLokasi = kode)
    }

    /**
     * A line is merged when product, unit, variant and unit id all match. Qty is stored in base
     * units, qty = inputQty × konversi, with harga = inputHarga / konversi. Example: 2 boxes at 24
     * 000 with konversi 12 give qty 24, harga 2 000 and subHarga 48 000.
     */
    fun addItem() {
        val barang = state.selectedBarang ?: return
        val existing = state.cartItems.find {
            it.kodeBarang == barang.kode && it.satuan2 == state.satuan2 && it.varianId == state.selectedVarianId && it.unitId == state.selectedUnitId
        }
        if (existing != null) {
            // The merged line keeps its harga; subHarga and hpp are recomputed from the new total
            // qty, e.g. 24 + 12 gives 36 × 2 000 = 72 000.
            val newQty = (existing.qty ?: 0.0) + (state.inputQty * state.konversi)
            val updatedItem = existing.copy(
                qty = newQty,
                subHarga = newQty * (existing.harga ?: 0.0),
                hpp = (barang.hpp ?: 0.0) * newQty
            )
            val newCart = state.cartItems.map { 
                if (it.id == existing.id) {
                    updatedItem 
                } else {
                    it 
                }
            }
            state = state.copy(cartItems = newCart)
        } else {
            val modelId = DateTimeUtils.getCurrentDateTimeString()
            val trxId = state.returHead.noTrx
            // The name carries the variant label in parentheses and the unit label in square
            // brackets when either is set.
            val namaBarang = buildString {
                append(barang.nama)
                if (state.selectedVarianLabel.isNotBlank()) append(" (${state.selectedVarianLabel})")
                if (state.selectedUnitLabel.isNotBlank()) append(" [${state.selectedUnitLabel}]")
            }
            // noUrut is the cart size plus one, so line numbers follow the order of adding. A
            // blank selected location falls back to the session location, then "TK".
            val item = ReturJualModel(
                id = UUID.randomUUID().toString(),
                noTrx = trxId,
                noUrut = state.cartItems.size + 1,
                kodeBarang = barang.kode,
                namaBarang = namaBarang,
                qty = state.inputQty * state.konversi,
                satuan = barang.satuan,
                satuan2 = state.satuan2,
                harga = state.inputHarga / state.konversi,
                subHarga = state.inputHarga * state.inputQty,
                hpp = (barang.hpp ?: 0.0) * state.inputQty * state.konversi,
                bkp = barang.bkp,
                lokasi = state.selectedLokasi.ifBlank { sessionManager.getLokasi().orEmpty().ifBlank { "TK" } },
                konversi = state.konversi,
                varianId = state.selectedVarianId,
                unitId = state.selectedUnitId
            )
            state = state.copy(cartItems = state.cartItems + item)
        }
        // After every add or merge, the entry row is cleared, the payment split is redone and
        // focus returns to Barcode.
        resetInput()
        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    /**
     * Adds several picked products in base units, with konversi 1 and the product price; map keys
     * are ignored. A product merges only into a line with no variant and no unit id, whatever its
     * satuan2. On a merge, subHarga is the merged qty times this call's price.
     */
    fun addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {

        for ((_, pair) in items) {

            val (barang, rawQty) = pair
            // Any qty below 1 becomes 1, e.g. 0 or 0.5 both become 1.
            val finalQty = rawQty.coerceAtLeast(1.0)

            val harga = barang.harga ?: 0.0
            val hpp = barang.hpp ?: 0.0

            val existing = state.cartItems.firstOrNull {
                it.kodeBarang == barang.kode && it.varianId == null && it.unitId == null
            }

            if (existing != null) {

                val qtyBaru = (existing.qty ?: 0.0) + finalQty
                val jumlahBaru = qtyBaru * harga
                val hppBaru = qtyBaru * hpp

                val updated = existing.copy(
                    qty = qtyBaru,
                    subHarga = jumlahBaru,
                    hpp = hppBaru
                )

                state = state.copy(
                    cartItems = state.cartItems.map {
                        if (it.id == existing.id) updated else it
                    }
                )

            } else {

                val newItem = ReturJualModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = state.returHead.noTrx,
                    noUrut = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = finalQty,
                    satuan = barang.satuan,
                    harga = harga,
                    subHarga = harga * finalQty,
                    lokasi = state.selectedLokasi.ifBlank {
                        sessionManager.getLokasi().ifBlank { "TK" }
                    },
                    noBatch = null,
                    tglExpired = null,
                    hpp = hpp * finalQty,
                    bkp = barang.bkp,
                    satuan2 = barang.satuan,
                    konversi = 1.0
                )

                state = state.copy(
                    cartItems = state.cartItems + newItem
                )
            }
        }

        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    /**
     * Like addMultipleBarangs, but each product brings its own price from the caller, and negative
     * prices become 0. On a merge, subHarga is the merged qty times this call's price, and hpp the
     * merged qty times the product hpp.
     */
    fun addMultipleBarangsWithHarga(items: Map<String, Triple<v_BarangModel, Double, Double>>) {

        items.forEach { (_, triple) ->

            val (barang, qty, harga) = triple

            val rawQty = qty.coerceAtLeast(1.0)
            val finalHarga = harga.coerceAtLeast(0.0)
            val hpp = barang.hpp ?: 0.0

            val existingItem = state.cartItems.find {
                it.kodeBarang == barang.kode &&
                        it.varianId == null &&
                        it.unitId == null
            }

            if (existingItem != null) {

                val qtyBaru = (existingItem.qty ?: 0.0) + rawQty
                val jumlahBaru = qtyBaru * finalHarga

                val updatedItem = existingItem.copy(
                    qty = qtyBaru,
                    subHarga = jumlahBaru,
                    hpp = qtyBaru * hpp
                )

                state = state.copy(
                    cartItems = state.cartItems.map {
                        if (it.id == existingItem.id) updatedItem else it
                    }
                )

            } else {

                val newItem = ReturJualModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = state.returHead.noTrx,
                    noUrut = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = rawQty,
                    satuan = barang.satuan,
                    harga = finalHarga,
                    subHarga = finalHarga * rawQty,
                    lokasi = state.selectedLokasi.ifBlank {
                        sessionManager.getLokasi().ifBlank { "TK" }
                    },
                    noBatch = null,
                    tglExpired = null,
                    hpp = hpp * rawQty,
                    bkp = barang.bkp,
                    satuan2 = barang.satuan,
                    konversi = 1.0
                )

                state = state.copy(
                    cartItems = state.cartItems + newItem
                )
            }
        }

        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    /**
     * Clears only the entry row and its pickers; cart, customer, invoice and payment stay. satuan2
     * and konversi are left as they are, and every checkBarang path sets both again.
     */
    private fun resetInput() {
        state = state.copy(
            inputKodeBrg = "",
            inputQty = 1.0,
            inputHarga = 0.0,
            selectedBarang = null,
            listMultiPrice = emptyList(),
            showVarianSelector = false,
            varianOptions = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = "",
            showUnitSelector = false,
            unitOptions = emptyList(),
            selectedUnitId = null,
            selectedUnitLabel = ""
        )
    }

    /**
     * Clamps the non-cash part to 0..grandTotal, with NaN counting as 0, and gives the rest to
     * cash. Example: grandTotal 100 000 and input 130 000 give nonTunai 100 000 and tunai 0.
     */
    fun onNonTunaiChange(value: Double) {
        val safe = when {
            value.isNaN() -> 0.0
            value < 0.0 -> 0.0
            value > state.grandTotal -> state.grandTotal
            else -> value
        }
        val newTunai = state.grandTotal - safe
        state = state.copy(
            returHead = state.returHead.copy(
                totalBayar = state.grandTotal,
                tunai = newTunai,
                nonTunai = safe
            )
        )
    }

    // ===================== HELPER CALCULATION =====================
    private fun refreshPaymentFields() {
        // Re-splits the payment after the cart changes, using state.totalBayar as the total. For
        // cash-style methods the existing non-cash part is kept, clamped to 0..total, and cash
        // takes the rest. Example: the total drops to 40 000 with nonTunai 50 000, giving nonTunai
        // 40 000 and tunai 0.
        val nominal = state.totalBayar

        // Potong nota and kredit carry no cash or non-cash payment
        if (state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit") {
            state = state.copy(
                returHead = state.returHead.copy(
                    totalBayar = nominal,
                    tunai = 0.0,
                    nonTunai = 0.0
                )
            )
            return
        }

        val safeNonTunai = (state.returHead.nonTunai ?: 0.0).let {
            when {
                it < 0.0 -> 0.0
                it > nominal -> nominal
                else -> it
            }
        }

        val newTunai = nominal - safeNonTunai

        state = state.copy(
            returHead = state.returHead.copy(
                totalBayar = nominal,
                nonTunai = safeNonTunai,
                tunai = newTunai
            )
        )
    }

    // ===================== BATCH DIALOG =====================
    fun openBatchDialog(index: Int) {
        // An index outside the cart, or a line without a product code, does nothing. The line's
        // current batch and expiry prefill the dialog. A failed batch read still opens it, with an
        // empty list.
        val item = state.cartItems.getOrNull(index) ?: return
        val kodeBarang = item.kodeBarang ?: return

        scope.launch {
            val batches = try {
                sumberStok.batchBarang(kodeBarang)
            } catch (e: Exception) { emptyList() }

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

    // Re-prices the cost (HPP) of the lines of a return against the cost from the original
    // sales invoice, falling back to the active HPP method and current stock when no
    // invoice cost applies.
    suspend fun detailsFixHpp(
        headerFinal: ReturJualHeadModel,
        details: List<ReturJualModel>
    ): List<ReturJualModel> {

        // === 1) HPP AWAL PER KODE BARANG DARI NOTA ASAL ===
        val notaAsal = headerFinal.noFakturPotong?.trim().orEmpty()
        // Per product code, this takes the HPP of the invoice row with the greatest waktu string.
        // A failed read gives an empty map, so every line then falls back to stock cost.
        val hppNota: Map<String, Double> = if (notaAsal.isNotEmpty()) {
            try {
                sumberLaporan.jualDetails(listOf(notaAsal))
                    .groupBy { it.kodeBarang.orEmpty() }
                    .mapValues { (_, rows) ->
                        rows.maxByOrNull { it.waktu.orEmpty() }?.hpp ?: 0.0
                    }
            } catch (e: Exception) {
                println("[ReturJual] baca nota asal $notaAsal gagal: ${e.message}")
                emptyMap()
            }
        } else {
            emptyMap()
        }

        // The active HPP method is read once per call and used for all lines.
        val metode = MetodeHppAktif.sekarang()

        return details.map { d ->
            val qty = d.qty ?: 0.0
            // Lines with zero or negative qty are returned unchanged.
            if (qty <= 0.0) return@map d

            val kode = d.kodeBarang.orEmpty()
            // An invoice HPP of 0 or less counts as missing.
            val hppDariNota = hppNota[kode]?.takeIf { it > 0.0 }

            // Stock is read only when no invoice cost applies. The stock row for the line's
            // location is preferred, else the first row; a failed read gives null.
            val hppStokSaatIni = if (hppDariNota != null) null else {
                try {
                    sumberStok.stockKode(kode).firstOrNull { it.lokasi == d.lokasi } ?: sumberStok.stockKode(kode).firstOrNull()
                } catch (e: Exception) {
                    null
                }
            }

            // The cost at sale comes from the line's subHpp divided by qty, e.g. subHpp 30 000
            // over qty 3 gives 10 000.
            val hpp = hppDariNota ?: hppTerpakai(
                metode = metode,
                hppSaatJual = d.subHpp?.let { it / qty } ?: 0.0,
                hppStok = hppStokSaatIni?.hpp,
                hppTerakhir = hppStokSaatIni?.lastHpp
            )
            // subHpp is rounded to two decimals, e.g. 12 345.678 becomes 12 345.68.
            d.copy(subHpp = round((hpp * qty) * 100.0) / 100.0)
        }
    }

    /**
     * Stops with a warning toast when pesanValidasiSimpan gives a message. Otherwise it builds the
     * header from state at this moment: time, location, totals, PPN, payment split, giro fields
     * and the chosen invoice number. It sets isLoading and saves in the background through
     * saveTransactionBody.
     */
    fun saveTransaction() {
        state.pesanValidasiSimpan?.let { pesan ->
            state = state.copy(
                toastMessage = pesan,
                toastLevel = ToastLevel.Warning
            )
            return
        }

        state = state.copy(isLoading = true)
        val now = DateTimeUtils.getCurrentDateTimeString()
        val nextTrxNoBarcode = state.returHead.noTrx
        val isPotongNota = state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit"
        // Potong nota and kredit returns are not paid out, so no payment method is split
        val payment = MetodeBayarNota.pisahBayar(if (isPotongNota) null else state.metodeBayar, state.totalBayar)

        // tunai and nonTunai come from pisahBayar except for potong_nota and kredit, which save 0
        // for both; a null metodeBayar is saved as "tunai".
        val header = state.returHead.copy(
            tanggal = now,
            lokasi = state.selectedLokasi,
            totalBayar = state.totalBayar,
            totalNilaiBarang = state.dpp,
            ppn = state.ppnRate,
            ppnRpt = state.ppnAmount,
            tunai = if (isPotongNota) 0.0 else payment.tunai,
            nonTunai = if (isPotongNota) 0.0 else payment.nonTunai,
            metodeBayar = state.metodeBayar ?: "tunai", // layar menampilkan Tunai bila belum dipilih
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bankBG = state.bankBG,
            noFakturPotong = state.fakturPotong?.noTrx,
        )

        // Every line is copied with the head's number, so header and lines share one noTrx.
        val details = state.cartItems.map { it.copy(noTrx = nextTrxNoBarcode) }

        scope.launch {
            saveTransactionBody(header, details, now, nextTrxNoBarcode)
        }
    }


    /**
     * The delete runs only after authorization passes; isLoading is set before deleteHistoryItem
     * runs in scope.
     */
    fun deleteHistory(item: ReturJualHeadModel) {
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                deleteHistoryItem(item)
            }
        }
    }

    /**
     * Restore follows the same authorization gate; undeleteHistoryItem clears isLoading when it
     * finishes.
     */
    fun undeleteHistory(item: ReturJualHeadModel) {
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                undeleteHistoryItem(item)
            }
        }
    }

    /**
     * Only one nota is open at a time. Details are fetched once per number and cached in
     * expandedDetails, an empty list included, so a nota without items is not fetched again. A
     * failed fetch is not cached, so the next expand retries.
     */
    fun onHistoryExpand(noTrx: String) {
        // Toggle: jika sudah terbuka, tutup:
        if (state.expandedNoTrx == noTrx) {
            state = state.copy(expandedNoTrx = null)
            return
        }

        state = state.copy(expandedNoTrx = noTrx)

        // Lookup di cache expandedDetails:
        if (!state.expandedDetails.containsKey(noTrx)) {
            scope.launch {
                try {
                    val details = localReturJualRepository.getDetails(noTrx)
                    // Simpan ke cache expandedDetails:
                    state = state.copy(
                        expandedDetails = state.expandedDetails + (noTrx to (details ?: emptyList()))
                    )
                    if (details.isNullOrEmpty()) {
                        state = state.copy(
                            toastMessage = "Nota ${noTrx} tidak punya item",
                            toastLevel = ToastLevel.Warning
                        )
                    }
                } catch (e: Exception) {
                    println("Error loading details: ${e.message}")
                    state = state.copy(
                        toastMessage = "Gagal memuat detail nota ${noTrx}: ${e.message}",
                        toastLevel = ToastLevel.Danger
                    )
                }
            }
        }
    }

    /**
     * Clears only the message; toastLevel stays until the next toast sets it.
     */
    fun consumeToast() {
        state = state.copy(
            toastMessage = null
        )
    }

    fun resetFocus() {
        state = state.copy(focusRequesterTarget = ReturJualState.FocusTarget.None)
    }

    fun updateFocusTarget(target: ReturJualState.FocusTarget?) {
        state = state.copy(focusRequesterTarget = target)
    }

    fun toggleCustomerInfo() {
        state = state.copy(isCustomerInfoExpanded = !state.isCustomerInfoExpanded)
    }

    fun openFindBarang() {
        state = state.copy(showFindBarangModal = true)
    }

    fun closeFindBarang() {
        state = state.copy(showFindBarangModal = false)
    }

    /**
     * Keeps the text before " - ", which for an availableBanks entry is the account code; text
     * without the separator is kept whole, trimmed.
     */
    fun onBankChange(bank: String) {
        val bankNama = bank.substringBefore(" - ").trim()
        state = state.copy(
            returHead = state.returHead.copy(bank = bankNama)
        )
    }

    ////////////////////////////////////
    /////////////// Payment Methods
    ////////////////////////////////////
    fun onMetodeBayarChange(key: String) {
        // Sets the method and moves the whole total: tunai puts it all in cash, non_tunai and bg
        // put it all in non-cash, and potong_nota and kredit put it in neither. Only non_tunai
        // keeps the chosen bank, and any other key changes only metodeBayar. Unpaid invoices are
        // reloaded because potong_nota changes the flag passed to the loader.
        val isNonTunai = key == "non_tunai"
        state = state.copy(
            metodeBayar = key,
            isNonTunai = isNonTunai
        )
        when (key) {
            "tunai" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = state.totalBayar,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
            "non_tunai" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = state.totalBayar
                    )
                )
            }
            "bg" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = state.totalBayar,
                        bank = null
                    )
                )
            }
            "potong_nota" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
            "kredit" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
        }

        muatFakturBelumLunas()
    }

    // Callbacks
    fun onNoBGChange(value: String) {
        state = state.copy(noBG = value)
    }

    fun onTglBGChange(value: String) {
        state = state.copy(tglBG = value)
    }

    fun onJatuhTempoBGChange(value: String) {
        state = state.copy(jatuhTempoBG = value)
    }

    fun onBankBGChange(value: String) {
        state = state.copy(bankBG = value)
    }

    /**
     * With card payment the whole total goes to biaya and totalRB is 0. Without it, totalRB equals
     * the total, biaya is 0 and the card number is cleared. totalRBNetto is the total either way.
     */
    fun toggleCardPayment(enabled: Boolean) {
        state = state.copy(
            isCardPayment = enabled
        )
        
        val totalAke = state.totalBayar

        if (enabled) {
            val newHead = state.returHead.copy(
                totalRBNetto = totalAke,
                totalRB = 0.0,
                biaya = totalAke
            )
            state = state.copy(
                returHead = newHead
            )
        } else {
            val newHead = state.returHead.copy(
                totalRBNetto = totalAke,
                totalRB = totalAke,
                biaya = 0.0,
                noKartu = null
            )
            state = state.copy(
                returHead = newHead
            )
        }
    }
    
    // Bank List
    private fun loadBankList() {
        // Walks three chart-of-account levels: groups with categoryId 1, then their headers whose
        // name contains "BANK" in any case, then the accounts under those headers. Each flow is
        // read once with first(), so later changes are not picked up. On failure availableBanks
        // keeps its previous value.
        scope.launch {
            try {
                // Bank accounts: groups of category 1, headers whose name contains "BANK"
                val coARepo = repositorySwitcher.coARepository
                val allGroups = coARepo.getAllGroups().first()
                val bankGroupIds = allGroups.filter { it.categoryId == 1 }.map { it.id }.toSet()
                
                val allHeaders = coARepo.getAllHeaders().first()
                val headerIds = allHeaders.filter { bankGroupIds.contains(it.groupId) && it.nama.contains("BANK", ignoreCase = true) }.map { it.id }.toSet()
                
                val items = coARepo.getAllAkun().first()
                    .filter { headerIds.contains(it.headerId) }
                    .map { "${it.kodeAkun} - ${it.nama}" }
                
                availableBanks = items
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

    /**
     * A session user with the "Editing" permission runs the action at once. Otherwise the action
     * is parked in pendingAuthAction, replacing any already parked, and the auth dialog is shown;
     * the action then runs only through confirmAuth.
     */
    fun checkAuthorization(action: () -> Unit) {
        val user = sessionManager.currentHakAkses
        if (user != null && user.hasPermission("Editing")) {
            action()
        } else {
            pendingAuthAction = action
            // Show Auth Dialog
            scope.launch {
                state = state.copy(authState = state.authState.copy(isAuthVisible = true))
                checkAuthorization()
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    /**
     * Cancelling drops the parked action, so it never runs.
     */
    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(isAuthVisible = false))
        pendingAuthAction = null
    }

    /**
     * Nothing happens without a selected user. A wrong password, or a user without "Editing", sets
     * an error and keeps both the dialog and the parked action. On success the action is taken and
     * cleared before it runs, so it runs at most once.
     */
    fun confirmAuth() {
        val authedUser = state.authState.selectedAuthUser ?: return
        if (authedUser.password != state.authState.authPasswordInput) {
            state = state.copy(
                authState = state.authState.copy(authErrorMessage = "Password salah")
            )
        } else if (!authedUser.hasPermission("Editing")) {
            state = state.copy(
                authState = state.authState.copy(authErrorMessage = "User tidak memiliki hak akses")
            )
        } else {
            val actionToRun = pendingAuthAction
            state = state.copy(
                authState = state.authState.copy(isAuthVisible = false)
            )
            pendingAuthAction = null
            actionToRun?.invoke()
        }
    }

    fun onEndDateChange(date: String) {
        state = state.copy(currentPage = 1, historyEndDate = date)
        // Only a custom date filter uses the end date, so reload only then
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    /**
     * Both dates are set in one copy, so a single reload uses the new range; there is no reload
     * unless the filter is "Custom".
     */
    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(currentPage = 1, historyStartDate = start, historyEndDate = end)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    /**
     * Pages start at 1, and lower values are raised to 1.
     */
    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page.coerceAtLeast(1))
        scope.launch { loadHistory() }
    }

    /**
     * Non-positive sizes and the current size are ignored, so choosing the same size again does
     * not reload.
     */
    fun onPageSizeChange(size: Int) {
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(currentPage = 1, historyPageSize = size)
            scope.launch { loadHistory() }
        }
    }

    /**
     * Showing or hiding deleted entries changes the result set, so paging restarts at 1.
     */
    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(currentPage = 1, tampilkanYangDihapus = value)
        scope.launch { loadHistory() }
    }

    fun onKodeInputChange(value: String) {
        state = state.copy(inputKodeBrg = value)
    }

    /**
     * A buffered channel read as a flow: each event reaches only one collector, and events sent
     * before anyone collects wait in the buffer.
     */
    private val _events = Channel<ReturJualEvent>(Channel.BUFFERED)
    val events: Flow<ReturJualEvent> = _events.receiveAsFlow()

    /**
     * Pending debounced product search of the batch sheet; a new query or a picked item cancels
     * it.
     */
    private var batchSearchJob: Job? = null

    // ── Cart Item Actions ──────────────────────────────────────────────────────

    fun removeItem(index: Int) {
        // The index must be within the cart, or removeAt throws; the remaining lines keep their
        // noUrut.
        val updated = state.cartItems.toMutableList().also { it.removeAt(index) }
        state = state.copy(cartItems = updated)
        refreshPaymentFields()
    }

    /**
     * Turning the flag on also opens the line's date picker, and turning it off closes it.
     */
    fun toggleExpiredFlag(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        val nowExpired = !item.tempTglExpired
        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(
                tempTglExpired       = nowExpired,
                showTglExpiredPicker = nowExpired
            )
        }
        state = state.copy(cartItems = updated)
    }

    /**
     * Remembers which line the picker edits, and confirmTglExpired writes to that index.
     */
    fun openTglExpiredPicker(index: Int) {
        state = state.copy(cartActiveItemIndex = index, showTglExpiredPicker = true)
    }

    fun closeTglExpiredPicker() {
        state = state.copy(showTglExpiredPicker = false)
    }

    /**
     * Formats the picked epoch millis as yyyy-MM-dd in the device's default time zone and closes
     * both the line's and the screen's picker flags. An index no longer in the cart does nothing.
     */
    fun confirmTglExpired(tgl: Long) {
        val index = state.cartActiveItemIndex
        val item = state.cartItems.getOrNull(index) ?: return
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tglExpired = fmt.format(Date(tgl)), showTglExpiredPicker = false)
        }
        state = state.copy(cartItems = updated, showTglExpiredPicker = false)
    }

    /**
     * Builds a masked entry of prefix, two month digits and three year digits from at most six
     * typed digits, stripping the prefix first if the input repeats it. Example: digits "0725"
     * give month 07 and year "250", and digits "13" give month 12 and year "000".
     */
    fun updateExpiredInput(index: Int, value: String) {
        val item = state.cartItems.getOrNull(index) ?: return
        val input = value.filter { it.isDigit() }.take(6)
        val prefix = item.expPrefix

        val digitsOnly = if (input.startsWith(prefix) && input.length > prefix.length) {
            input.substring(prefix.length).take(6 - prefix.length)
        } else {
            input.take(6 - prefix.length)
        }

        // The month is clamped to 01..12. An unparsable month keeps its digits padded on the left
        // with zeros, so an empty month becomes "00".
        val mm = digitsOnly.take(2).toIntOrNull()?.coerceIn(1, 12)?.toString()?.padStart(2, '0')
            ?: digitsOnly.take(2).padStart(2, '0')
        // Year digits are right-padded with zeros to three, so a partial "2" becomes "200" while
        // typing.
        val yyy = digitsOnly.drop(2).padEnd(3, '0')
        val raw = "$prefix$mm$yyy"

        // Typing keeps the line in edit mode until confirmExpiredInput clears tempTglExpired.
        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tempTglExpired = true, expInput = raw)
        }
        state = state.copy(cartItems = updated)
    }

    /**
     * Turns the masked entry into a first-of-month date: the second and third characters are the
     * month, and the rest is the year. A year shorter than four digits is padded to three and
     * added to 2000, e.g. month 07 and year "025" give 2025-07-01. An entry no longer than the
     * prefix, or an invalid month or year, changes nothing.
     */
    fun confirmExpiredInput(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        val input = item.expInput
        val prefix = item.expPrefix

        if (input.length <= prefix.length) return

        val mm = input.drop(1).take(2).padStart(2, '0')
        val yyyStr = input.drop(3)

        val month = mm.toIntOrNull() ?: return
        if (month !in 1..12) return

        val y = if (yyyStr.length < 4) (2000 + yyyStr.padEnd(3, '0').take(3).toInt()).toString()
        else yyyStr.toIntOrNull()?.toString() ?: return
        val converted = "$y-$mm-01"

        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tglExpired = converted, tempTglExpired = false, expInput = "")
        }
        state = state.copy(cartItems = updated)
    }

    // ── Batch Selection Sheet ─────────────────────────────────────────────────

    fun onBatchSearchQueryChange(query: String) {
        // Debounced by 300 ms: each call cancels the previous job, so only the last query typed
        // within the window searches. Fewer than two characters clears the results without
        // searching.
        state = state.copy(batchSearchQuery = query)
        batchSearchJob?.cancel()
        if (query.length < 2) {
            state = state.copy(
                isBatchSearching       = false,
                isBatchDropdownActive = false,
                batchSearchResults     = emptyList<v_BarangModel>().toImmutableList(),
                batchAppliedSearchTerm = ""
            )
            return
        }
        batchSearchJob = scope.launch {
            state = state.copy(isBatchSearching = true)
            // A cancel during this wait ends the job before any search runs.
            delay(300)
            try {
                val results = barangRepository.search(
                    query      = query,
                ).items
                state = state.copy(
                    batchSearchResults     = results.toImmutableList(),
                    isBatchSearching       = false,
                    isBatchDropdownActive = results.isNotEmpty() && query.length >= 2,
                    batchAppliedSearchTerm = query
                )
            } catch (e: Exception) {
                state = state.copy(isBatchSearching = false, isBatchDropdownActive = false, batchSearchResults = emptyList<v_BarangModel>().toImmutableList())
            }
        }
    }

    /**
     * A pending search is cancelled so its late result cannot reopen the dropdown. The product
     * name goes into the query, then the product's batches load into the dialog list; a failed
     * load leaves it empty.
     */
    fun selectBatchDropdownItem(barang: v_BarangModel) {
        batchSearchJob?.cancel()
        state = state.copy(
            batchSearchQuery      = barang.nama.orEmpty(),
            isBatchDropdownActive = false,
            batchSearchResults    = emptyList<v_BarangModel>().toImmutableList(),
            isBatchSearching      = false,
            batchAppliedSearchTerm= barang.nama.orEmpty()
        )
        scope.launch {
            state = state.copy(isBatchLoading = true)
            try {
                val batches = sumberStok.batchBarang(barang.kode)
                state = state.copy(
                    batchDialogAvailable = batches.toImmutableList(),
                    isBatchLoading  = false
                )
            } catch (e: Exception) {
                state = state.copy(
                    batchDialogAvailable = emptyList<BatchStockEntity>().toImmutableList(),
                    isBatchLoading  = false
                )
            }
        }
    }

    /**
     * Writes to the line recorded by openBatchDialog and closes the dialog; an index no longer in
     * the cart does nothing.
     */
    fun onBatchDialogSelect(noBatch: String, tglExpired: String) {
        val idx  = state.batchDialogIndex
        if (idx !in state.cartItems.indices) return
        val item = state.cartItems[idx]

        // A blank value clears the field
        val updated = state.cartItems.toMutableList().also { list ->
            list[idx] = item.copy(
                noBatch    = noBatch.ifBlank { null },
                tglExpired = tglExpired.ifBlank { null }
            )
        }
        state = state.copy(showBatchDialog = false, cartItems = updated)
    }
}

/**
 * Rentang bulan untuk nota asal.
 */
private const val BULAN_NOTA_ASAL = 24

// ── Payment type constants ────────────────────────────────────────────────────

object ReturPayTypes {
    /**
     * Display texts for payment types; the method keys handled by onMetodeBayarChange are separate
     * lowercase strings such as "tunai" and "potong_nota".
     */
    const val CASH     = "Cash"
    const val GIRO     = "Giro"
    const val TRANSFER = "Bank Transfer"
    const val CEK      = "Cek Tunai"
    const val DP       = "DP"
}

// ── Side-effect events ────────────────────────────────────────────────────────

sealed class ReturJualEvent {
    /**
     * One-shot screen effects sent through the events channel rather than kept in state, so each
     * is received once.
     */
    data object FinishSuccess   : ReturJualEvent()
    data object PrintLabel      : ReturJualEvent()
    data object ReloadRiwayat   : ReturJualEvent()
}
