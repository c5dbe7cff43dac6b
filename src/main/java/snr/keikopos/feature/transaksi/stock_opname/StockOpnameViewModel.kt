/*
 * Runs a stock-count screen: a scanned code is resolved to an item, its recorded stock becomes the
 * "before" figure, and the counted figure gives a difference and its value. The result is saved
 * locally and then pushed to the server. All screen data lives in one immutable state object that
 * each method replaces with a modified copy, so Compose redraws on every change. Slow work runs in
 * coroutines on a main-thread scope and writes back into state when it finishes. Protected actions
 * pass through checkAuthorization, and saving first asks before recording a second count of the
 * same item and location on the same day.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.tulisLangsungKeServer
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange
import java.util.UUID

/**
 * Besides its own members, the view model is handed to top-level helpers (showAuthPrompt,
 * addBatchToStock, refreshBarangStock, the delete and undelete helpers), which is why several
 * members are internal rather than private.
 */
@OptIn(ExperimentalTime::class)
class StockOpnameViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val initialKode: String? = null
) {
    /**
     * SupervisorJob keeps one failed coroutine, such as a background sync, from cancelling the
     * others launched here. Main dispatching keeps every state write on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * These getters have no backing field, so each access asks repositorySwitcher again and picks
     * up whichever repository it currently exposes.
     */
    internal val stockOpnameRepository get() = repositorySwitcher.stockOpnameRepository
    internal val localStockOpnameRepository get() = repositorySwitcher.localStockOpnameRepository

    private val lokasiRepository get() = repositorySwitcher.lokasiRepository
    private val barangRepository get() = repositorySwitcher.barangRepository
    private val sumberStok get() = repositorySwitcher.sumberDataStok
    internal val userRepository get() = repositorySwitcher.userRepository

    internal val hakAksesRepository get() = repositorySwitcher.hakAksesRepository

    /**
     * Writes go through internal set so the helper functions above can publish results; everything
     * else should only read state.
     */
    var state by mutableStateOf(StockOpnameState())
        internal set

    /**
     * Holds at most one action waiting for authorisation. A second checkAuthorization call before
     * confirming replaces the first, and closeAuth drops it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * loadInitialData and newTransaction only launch coroutines, so their state changes land after
     * this block. The cekBarang below sees whatever location and code are in state at that moment.
     */
    init {
        loadInitialData()
        newTransaction()

        if (!initialKode.isNullOrBlank()) {
            onKodeBrgChanged(initialKode)
            cekBarang()
        }
    }

    /**
     * A session with no role counts as lacking the "Editing" permission. When the permission is
     * present the action runs at once, on the caller's thread, and nothing is stored.
     */
    fun checkAuthorization(action: () -> Unit) {
        val role = sessionManager.currentHakAkses
        val canEdit = role?.hasPermission("Editing") == true
        
        if (canEdit) {
            action()
        } else {
            pendingAuthAction = action
            scope.launch {
                showAuthPrompt(this@StockOpnameViewModel)
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedAuthUser = user)) }
    fun onAuthPasswordChange(value: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = value)) }
    fun closeAuth() { state = state.copy(authState = state.authState.copy(isAuthVisible = false)); pendingAuthAction = null }
    /**
     * Nothing happens when no user is picked. On a match, pendingAuthAction is cleared before the
     * action runs, so the action can call checkAuthorization again without losing its own entry.
     * On a mismatch the dialog stays open and the pending action is kept for another try.
     */
    fun confirmAuth() {
        val u = state.authState.selectedAuthUser ?: return
        if (u.password == state.authState.authPasswordInput) {
            val action = pendingAuthAction
            state = state.copy(authState = state.authState.copy(isAuthVisible = false))
            pendingAuthAction = null
            action?.invoke()
        } else {
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
        }
    }

    fun loadBatchesForBarang(kodeBarang: String) {
        scope.launch { muatBatchBarang(kodeBarang) }
    }

    /** Muat batch [kodeBarang] ke availableBatches; selesai setelah daftarnya terpasang. */
    internal suspend fun muatBatchBarang(kodeBarang: String) {
        // A lookup failure is treated as "no batches", so the previous list is replaced by an
        // empty one rather than kept.
        val batches = try { sumberStok.batchBarang(kodeBarang) } catch (e: Exception) { emptyList() }
        state = state.copy(
            availableBatches = batches
        )
    }

    /**
     * Typing always clears the current selection first, and only an exact batch-number match
     * restores it. Unlike onBatchSelected, this does not copy the batch's stock into the count.
     * For example, typing "B7" selects batch B7, but the before and counted figures stay as they
     * were.
     */
    fun onBatchInputChange(value: String) {
        state = state.copy(inputNoBatch = value, selectedBatch = null)
        
        val exactMatch = state.availableBatches.find { it.noBatch == value }
        if (exactMatch != null) {
            state = state.copy(selectedBatch = exactMatch)
        }
    }

    /**
     * The batch's stock goes into both the before and counted figures, so after hitung the
     * difference and total are zero until the user enters a new count.
     */
    fun onBatchSelected(batch: BatchStockEntity) {
        state = state.copy(
            selectedBatch = batch,
            inputNoBatch = batch.noBatch,
            opname = state.opname.copy(sebelum = batch.stok, sekarang = batch.stok)
        )
        hitung()
    }

    fun openAddBatchDialog() {
        // Pre-fills the batch number with what was typed and always clears any expiry entered
        // earlier.
        state = state.copy(showAddBatchDialog = true, addBatchNoBatch = state.inputNoBatch, addBatchTglExpired = "")
    }

    fun closeAddBatchDialog() {
        state = state.copy(showAddBatchDialog = false)
    }

    fun onAddBatchNoBatchChange(value: String) { state = state.copy(addBatchNoBatch = value) }
    fun onAddBatchTglExpiredChange(value: String) { state = state.copy(addBatchTglExpired = value) }

    /**
     * A blank batch number aborts silently. The id joins item code, batch number and location. For
     * example, item "A1", batch "B7" and location "TK" give "A1_B7_TK". The new batch starts at
     * zero stock and takes the item's cost price, or 0.0 when that is null.
     */
    fun confirmAddBatch() {
        val nb = state.addBatchNoBatch
        if (nb.isBlank()) return
        
        val kodeBrg = state.opname.kodeBarang
        val lok = state.selectedLokasi ?: "TK"
        
        val newBatch = BatchStockEntity(
            id = "${kodeBrg}_${nb}_$lok",
            kodeBarang = kodeBrg ?: "",
            noBatch = nb,
            lokasi = lok,
            tglExpired = state.addBatchTglExpired.ifBlank { null },
            stok = 0.0,
            hpp = state.opname.hpp ?: 0.0
        )
        
        scope.launch {
            addBatchToStock(newBatch, this@StockOpnameViewModel, nb)
        }
    }

    /**
     * With an empty location list, state is left untouched and selectedLokasi keeps its earlier
     * value. Otherwise the first location becomes the default.
     */
    private fun loadInitialData() {
        scope.launch {
            val lokasi = lokasiRepository.getLokasiList()
            if (lokasi.isNotEmpty()) {
                state = state.copy(
                    listLokasi = lokasi,
                    selectedLokasi = lokasi.first().kode
                )
            }
        }
    }

    // --- ACTIONS ---

    fun newTransaction() {
        // Starts a fresh record with a new random id, a newly generated transaction number and
        // zeroed figures, and sends focus back to the code field. Unit choices are cleared here;
        // variant and batch fields are not. Because the change runs in a launched coroutine, it is
        // applied after the caller returns.
        scope.launch {
            state = state.copy(
                opname = StockOpnameModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = IdGenerator.generateTrxNo(TransactionType.STOCK_OPNAME),
                    tanggal = DateTimeUtils.getCurrentDateTimeString(),
                userId = sessionManager.userId,
                    sebelum = 0.0,
                    sekarang = 0.0,
                    selisih = 0.0,
                    hpp = 0.0,
                    total = 0.0
                ),
                kodeBarang = "",
                showUnitSelector = false,
                unitOptions = emptyList(),
                selectedUnitId = null,
                selectedUnitLabel = "",
                focusTarget = StockOpnameState.FocusTarget.KODE_BARANG
            )
        }
    }

    fun onLokasiChanged(kode: String) {
        state = state.copy(selectedLokasi = kode)
    }

    fun onKodeBrgChanged(kode: String) {
        state = state.copy(kodeBarang = kode)
    }

    /**
     * Builds the label from one or two values. For example, "Merah" and "XL" give "Merah / XL",
     * while a null first value with "XL" gives " / XL". Only the selection fields change;
     * opname.varianId and the stock figures stay as cekBarang set them.
     */
    fun selectVarian(varian: BarangVarianEntity) {
        val label = buildString {
            append(varian.nilai1 ?: "")
            if (varian.nilai2 != null) append(" / ${varian.nilai2}")
        }
        state = state.copy(
            selectedVarianId = varian.id,
            selectedVarianLabel = label,
            showVarianSelector = false
        )
    }

    /**
     * Clears the offered variants and the screen's choice; opname.varianId is not touched.
     */
    fun dismissVarian() {
        state = state.copy(showVarianSelector = false, varianOptions = emptyList(), selectedVarianId = null, selectedVarianLabel = "")
    }

    /**
     * The label falls back from name to barcode to id. The unit's stock replaces the before and
     * counted figures, so the difference resets to zero until a new count is entered.
     */
    fun selectUnit(unit: BarangUnitEntity) {
        val namaUnit = unit.nama ?: unit.barcode ?: unit.id
        state = state.copy(
            selectedUnitId = unit.id,
            selectedUnitLabel = namaUnit,
            showUnitSelector = false,
            opname = state.opname.copy(unitId = unit.id, sebelum = unit.stok, sekarang = unit.stok)
        )
        hitung()
    }

    /**
     * Mirrors dismissVarian for units; any unitId already in opname remains.
     */
    fun dismissUnit() {
        state = state.copy(showUnitSelector = false, unitOptions = emptyList(), selectedUnitId = null, selectedUnitLabel = "")
    }

    /**
     * Both the code and a location are required before any lookup. The input is matched in a fixed
     * order: variant barcode, unit barcode, batch number, and finally the raw item code. A lookup
     * that throws is treated as "not found", so matching falls through to the next step.
     */
    fun cekBarang() {
        val kode = state.kodeBarang
        val lokasi = state.selectedLokasi
        if (kode.isNullOrBlank() || lokasi.isNullOrBlank()) {
            state = state.copy(
                toastMessage = "Kode Barang dan Lokasi harus diisi",
                toastLevel = snr.keikopos.global.ToastLevel.Warning
            )
            return
        }

        scope.launch {
            state = state.copy(isLoading = true)

            // Prioritas scan:
            // 1. Cek barcode di barangVarian -> varian langsung
            // 2. Cek barcode di barangUnit -> unit langsung
            // 3. Cek no_batch di batch_stock
            // 4. Fallback ke kode barang biasa
            val finalKode: String
            // These vals are declared without a value and assigned exactly once on each branch
            // below, which the compiler checks.
            val selectedVarianIdFromBarcode: String?
            val selectedUnitIdFromBarcode: String?
            var unitByBarcode: BarangUnitEntity? = null

            val varianByBarcode = try { sumberStok.varianBarcode(kode) } catch (e: Exception) { null }
            if (varianByBarcode != null) {
                finalKode = varianByBarcode.kodeBarang
                selectedVarianIdFromBarcode = varianByBarcode.id
                selectedUnitIdFromBarcode = null
            } else {
                // cek barcode unit
                unitByBarcode = try { sumberStok.unitBarcode(kode) } catch (e: Exception) { null }
                if (unitByBarcode != null) {
                    finalKode = unitByBarcode.kodeBarang
                    selectedVarianIdFromBarcode = null
                    selectedUnitIdFromBarcode = unitByBarcode.id
                } else {
                    // cek no_batch
                    val batch = try { sumberStok.batchNoBatch(kode) } catch (e: Exception) { null }
                    if (batch != null) {
                        finalKode = batch.kodeBarang
                        selectedVarianIdFromBarcode = null
                        selectedUnitIdFromBarcode = null
                    } else {
                        finalKode = kode
                        selectedVarianIdFromBarcode = null
                        selectedUnitIdFromBarcode = null
                    }
                }
            }

            // The item is read at the location currently in state, defaulting to "TK". The opname
            // record stores the location captured before launching.
            val barang = try {
                barangRepository.getVBarangByKodeAndLokasi(finalKode, state.selectedLokasi ?: "TK")
            } catch (e: Exception) { null }

            if (barang != null) {
                // A null recorded stock counts as zero. This value seeds both the before and
                // counted figures, so the difference starts at zero.
                val stokSebelum = barang.stok ?: 0.0

                // Ambil data varian lengkap untuk alternatif
                val varian = try { sumberStok.varianBarang(barang.kode) } catch (e: Exception) { emptyList() }
                val unit = try { sumberStok.unitBarang(barang.kode) } catch (e: Exception) { emptyList() }

                // A selector pops up only when the item has options and the scanned barcode did
                // not already pick one. For example, scanning a unit barcode hides the unit
                // selector but still shows the variant selector when variants exist.
                state = state.copy(
                    opname = state.opname.copy(
                        kodeBarang = barang.kode,
                        namaBarang = barang.nama,
                        sebelum = stokSebelum,
                        sekarang = stokSebelum,
                        hpp = barang.hpp ?: 0.0,
                        lokasi = lokasi,
                        varianId = selectedVarianIdFromBarcode,
                        unitId = selectedUnitIdFromBarcode
                    ),
                    focusTarget = StockOpnameState.FocusTarget.SEKARANG,
                    showVarianSelector = varian.isNotEmpty() && selectedVarianIdFromBarcode == null,
                    varianOptions = if (varian.isNotEmpty()) varian else emptyList(),
                    selectedVarianId = selectedVarianIdFromBarcode,
                    selectedVarianLabel = varianByBarcode?.let { v ->
                        (v.nilai1 ?: "") + (v.nilai2?.let { " / $it" } ?: "")
                    } ?: "",
                    showUnitSelector = unit.isNotEmpty() && selectedUnitIdFromBarcode == null,
                    unitOptions = if (unit.isNotEmpty()) unit else emptyList(),
                    selectedUnitId = selectedUnitIdFromBarcode,
                    selectedUnitLabel = unitByBarcode?.let { it.nama ?: it.barcode } ?: "",
                    isLoading = false
                )
                hitung()
                
                // Muat daftar batch untuk dropdown hanya jika tipe usaha relevan
                val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
                // Batches load only for these three business types, and in a separate coroutine,
                // so the list arrives after this one finishes.
                if (tipeUsaha in listOf("APOTEK", "MANUFAKTUR", "RETAIL")) {
                    loadBatchesForBarang(barang.kode)
                }
            } else {
                state = state.copy(
                    toastMessage = "Barang tidak ditemukan",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger,
                    isLoading = false
                )
            }
        }
    }

    fun onSekarangChanged(value: Double) {
        val old = state.opname
        state = state.copy(opname = old.copy(sekarang = value))
        hitung()
    }

    fun onKeteranganChanged(value: String) {
        state = state.copy(opname = state.opname.copy(keterangan = value))
    }

    /**
     * Difference is counted minus before, and total is difference times cost price, with nulls
     * taken as zero. For example, before 10, counted 7 and cost 2500 give -3 and -7500.
     */
    internal fun hitung() {
        val sebelum = state.opname.sebelum ?: 0.0
        val sekarang = state.opname.sekarang ?: 0.0
        val hpp = state.opname.hpp ?: 0.0
        val selisih = sekarang - sebelum
        val total = selisih * hpp
        state = state.copy(opname = state.opname.copy(selisih = selisih, total = total))
    }

    // Stok dasar trx dari sumber stok aktif, dipakai sebagai patokan selisih/total.
    private suspend fun stokOtoritatif(trx: StockOpnameModel): Double {
        val kode = trx.kodeBarang ?: return 0.0
        // unit menimpa varian menimpa barang
        trx.unitId?.let { uid -> sumberStok.unitBarang(kode).firstOrNull { it.id == uid }?.let { return it.stok } }
        trx.varianId?.let { vid -> sumberStok.varianBarang(kode).firstOrNull { it.id == vid }?.let { return it.stok } }
        return barangRepository.getVBarangByKodeAndLokasi(kode, trx.lokasi ?: state.selectedLokasi ?: "TK")?.stok ?: 0.0
    }

    /**
     * Saving happens in two passes. The first pass, with the check enabled, looks for another
     * count that day and either raises a confirmation or calls itself with abaikanCekGanda set to
     * true. The second pass writes the record. The zero-difference guard uses the figures computed
     * on screen.
     */
    fun saveTransaction(abaikanCekGanda: Boolean = false) {
        val trx = state.opname
        if (trx.kodeBarang.isNullOrBlank()) {
            state = state.copy(toastMessage = "Pilih barang terlebih dahulu", toastLevel = snr.keikopos.global.ToastLevel.Warning)
            return
        }

        if (trx.selisih == 0.0) {
            state = state.copy(toastMessage = "Tidak ada perubahan stok", toastLevel = snr.keikopos.global.ToastLevel.Info)
            return
        }

        // Pre-flight: cek opname barang+lokasi yang sama di hari yang sama.
        // Tanya dulu kecuali sudah dikonfirmasi.
        if (!abaikanCekGanda) {
            // isSaving is raised during the duplicate check, and lowered if a duplicate is found;
            // otherwise the second pass raises it again.
            state = state.copy(isSaving = true)
            scope.launch {
                val ganda = cariOpnameHariSama(trx)
                if (ganda != null) {
                    state = state.copy(isSaving = false, konfirmasiOpnameGanda = ganda)
                } else {
                    saveTransaction(abaikanCekGanda = true)
                }
            }
            return
        }

        state = state.copy(isSaving = true)

        // overwrite field tanggal
        val nowDb = DateTimeUtils.getCurrentDateTimeString()
        // The stored timestamp is the moment of saving. Location and batch come from the current
        // screen selection, not from earlier values in opname.
        var toSave = trx.copy(
            tanggal = nowDb, 
            lokasi = state.selectedLokasi,
            noBatch = state.selectedBatch?.noBatch
        )

        scope.launch {
            try {
                // Mode server: basis stok dari stokOtoritatif, selisih & total dihitung ulang
                // dari basis itu + komitmen kasir.
                if (tulisLangsungKeServer()) {
                    // In server-write mode the on-screen before figure is replaced by the source's
                    // current stock. For example, on-screen before 10, counted 7 and current stock
                    // 12 give a difference of -5 and a total of -5 times cost.
                    val sebelumServer = stokOtoritatif(toSave)
                    val komitmen = toSave.sekarang ?: 0.0
                    toSave = toSave.copy(
                        sebelum = sebelumServer,
                        selisih = komitmen - sebelumServer,
                        total = (komitmen - sebelumServer) * (toSave.hpp ?: 0.0)
                    )
                }

                // Simpan transaksi
                localStockOpnameRepository.saveTransaction(toSave)

            // Sync ke server + refresh stok barang
                scope.launch { syncStockOpnameToServer(toSave) }
                scope.launch { refreshBarangStock(this@StockOpnameViewModel) }
                
                state = state.copy(
                    toastMessage = "Stock Opname berhasil disimpan",
                    toastLevel = snr.keikopos.global.ToastLevel.Success
                )
                // The form resets and history reloads only on success. On failure the entered data
                // stays so the user can retry.
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger
                )
            } finally {
                // Runs on both success and failure, so the save button never stays locked after an
                // attempt.
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * The user accepted the duplicate, so the check is skipped. batalSimpanOpnameGanda below only
     * closes the prompt and leaves the record on screen.
     */
    fun lanjutkanSimpanOpnameGanda() {
        state = state.copy(konfirmasiOpnameGanda = null)
        saveTransaction(abaikanCekGanda = true)
    }

    fun batalSimpanOpnameGanda() {
        state = state.copy(konfirmasiOpnameGanda = null)
    }

    // Cari opname DATA LOKAL lain di hari yang sama utk barang+laci yg sama.
    private suspend fun cariOpnameHariSama(trx: StockOpnameModel): KonfirmasiOpnameGanda? {
        val kode = trx.kodeBarang ?: return null
        val lokasi = state.selectedLokasi ?: return null
        val tgl = trx.tanggal ?: DateTimeUtils.getCurrentDateTimeString()
        val hari = tgl.take(10)
        return try {
            DatabaseHelper.database.stockOpnameDao()
                .selectHariSama(kode, lokasi, "$hari 00:00:00", "$hari 23:59:59", trx.id)
                .firstOrNull()?.let {
                    KonfirmasiOpnameGanda(
                        noTrx = it.noTrx,
                        jam = (it.tanggal ?: "").drop(11).take(5),
                        userId = it.userId,
                        sebelum = it.sebelum,
                        sekarang = it.sekarang
                    )
                }
        } catch (e: Exception) {
            // gagal baca DB lokal tidak menahan simpan
            println("[StockOpname] cek opname ganda gagal: ${e.message}")
            null
        }
    }

    /**
     * The date range comes from the filter label, today's date in the device time zone and any
     * custom start and end. Paging, keyword and show-deleted values are read from state when the
     * coroutine runs. A null result keeps the old list and shows a toast.
     */
    fun loadHistory() {
        state = state.copy(isLoading = true)
        scope.launch {
            val now = Clock.System.now()
                .toLocalDateTime(TimeZone.currentSystemDefault()).date
            val filter = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(filter, now, state.historyStartDate, state.historyEndDate)
            val fromDate = dateRange.from
            val toDate = dateRange.to

            val result = localStockOpnameRepository.getPagedHistory(
                keyword = state.searchTerm,
                page = state.currentPage,
                pageSize = state.historyPageSize,
                startDate = fromDate,
                endDate = toDate,
                showDeleted = state.tampilkanYangDihapus
            )

            if (result != null) {
                state = state.copy(
                    isLoading = false,
                    listHistory = result.items,
                    totalPages = result.totalPages,
                    totalCount = result.totalCount
                )
            } else {
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal memuat histori",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger
                )
            }
        }
    }

    fun onSearchTermChanged(value: String) {
        state = state.copy(searchTerm = value)
    }

    /**
     * Pages below 1 are raised to 1; no upper limit is applied here.
     */
    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    /**
     * Sizes of zero or less, or the same size, are ignored. A real change goes back to page 1,
     * since the old page number may not exist at the new size.
     */
    fun onPageSizeChange(size: Int) {
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPageSize = size, currentPage = 1)
            loadHistory()
        }
    }

    /**
     * Any filter change restarts at page 1 before reloading.
     */
    fun onDateFilterChanged(filter: String) {
        state = state.copy(historyDateFilter = filter, currentPage = 1)
        loadHistory()
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(tampilkanYangDihapus = value, currentPage = 1)
        loadHistory()
    }

    /**
     * Dates are always stored, but history reloads only while the "Custom" filter is active;
     * otherwise they wait until that filter is chosen.
     */
    fun onStartDateChanged(date: String) {
        state = state.copy(historyStartDate = date, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun onEndDateChanged(date: String) {
        state = state.copy(historyEndDate = date, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(historyStartDate = start, historyEndDate = end, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    /**
     * Requires authorisation first. isSaving is raised here and the removal is delegated to the
     * helper; nothing in this method lowers isSaving again.
     */
    fun deleteHistory(item: StockOpnameModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                deleteStockOpnameHistory(this@StockOpnameViewModel, item)
            }
        }
    }

    fun undeleteHistory(item: StockOpnameModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                undeleteStockOpnameHistory(this@StockOpnameViewModel, item)
            }
        }
    }

    fun updateFocusTarget(target: StockOpnameState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    /**
     * Only the message is cleared; toastLevel keeps its last value until the next toast sets it.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }
}
