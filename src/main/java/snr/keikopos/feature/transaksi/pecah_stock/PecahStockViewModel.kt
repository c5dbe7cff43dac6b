/*
 * Holds the editable form of a stock-split transaction, in which one source item is broken into
 * several result items, and saves it alongside a history panel of past transactions. Every change
 * replaces the immutable PecahStockState with a copy. Changes to the source item, its qty text or
 * the result rows call recalc, which redistributes the source value into each result row's hpp.
 * Repository work runs in coroutines on `scope`, and failures become toast fields that the UI
 * clears with consumeToast. save turns the form into one header plus a SUMBER row followed by
 * HASIL rows, and editHistory maps those rows back into the form.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.PecahStockRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.polaLikeKata

/**
 * State manager Pecah Stock: satu barang sumber dipecah menjadi beberapa barang hasil,
 * nilai sumber (qty × HPP) dialokasikan ke HPP tiap baris hasil.
 */
class PecahStockViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * Public so callers can reach it; inside this class it serves saving, history listing, detail
     * loading, delete and undelete.
     */
    val repo: PecahStockRepository = repositorySwitcher.pecahStockRepository
    private val barangRepository: BarangRepository = repositorySwitcher.barangRepository

    private val lokasiRepository = repositorySwitcher.lokasiRepository

    /**
     * State writes inside launch blocks run on the Main dispatcher. SupervisorJob keeps one
     * failing child from cancelling the others. After clear() cancels this scope, later launches
     * do not run.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Compose state backs `state`, so UI that reads `state` recomposes on every write through the
     * private setter below.
     */
    private val stateDelegate = mutableStateOf(PecahStockState())
    var state: PecahStockState
        get() = stateDelegate.value
        private set(value) { stateDelegate.value = value }

    /**
     * Replaces the whole state from the same module without calling recalc, so the caller must
     * supply consistent hpp values.
     */
    internal fun setState(baru: PecahStockState) { state = baru }

    init {
        // Loading starts at construction, so the UI can see the initial state before lokasi, noTrx
        // and tanggal are filled.
        loadInitialData()
    }

    private fun loadInitialData() {
        scope.launch {
            try {
                // An empty repository result is replaced by one fallback location, so
                // `lokasi.first()` below never sees an empty list.
                val lokasi = lokasiRepository.getLokasiList().ifEmpty {
                    listOf(LokasiModel("DEFAULT-TK", "TK", "Toko"))
                }
                // If reading the session fails, it counts as no preference, and the first location
                // is chosen.
                val defaultLokasi = try { sessionManager.getLokasi() } catch (_: Exception) { "" }
                val matched = lokasi.firstOrNull { it.kode == defaultLokasi }?.kode
                    ?: lokasi.first().kode
                state = state.copy(lokasiModels = lokasi, lokasi = matched)
            } catch (e: Exception) {
                notify("Gagal load lokasi: ${e.message}", ToastLevel.Danger)
            }
            // This is a separate try, so a failed location load does not stop the transaction
            // number from being generated.
            try {
                state = state.copy(
                    noTrx = IdGenerator.generateTrxNo(TransactionType.PECAH_STOCK),
                    tanggal = DateTimeUtils.getCurrentDateTimeString().take(10)
                )
            } catch (e: Exception) {
                notify("Gagal generate nomor: ${e.message}", ToastLevel.Warning)
            }
        }
    }

    // ── Setter ─────────────────────────────────────────────────────────────

    fun onLokasiChange(kode: String) { state = state.copy(lokasi = kode) }
    fun onKeteranganChange(v: String) { state = state.copy(keterangan = v) }
    fun onKodeSumberChange(v: String) { state = state.copy(kodeSumberInput = v) }
    /** Teks qty disimpan apa adanya; konversi angka dilakukan saat recalc/save. */
    fun onQtySumberChange(v: String) {
        state = state.copy(qtySumberInput = v)
        recalc()
    }

    fun onKodeHasilChange(v: String) {
        state = state.copy(kodeHasilInput = v)
        // Clearing the input drops the previously found item at once, with no lookup.
        if (v.isBlank()) {
            state = state.copy(hasilBarang = null)
            return
        }
        // Each keystroke launches its own lookup. terapkanBarangHasil discards results whose code
        // no longer matches the input.
        scope.launch { terapkanBarangHasil(v.trim()) }
    }

    fun onQtyHasilChange(v: String) { state = state.copy(qtyHasilInput = v) }

    /** Konfirmasi kode barang hasil, lalu minta fokus pindah ke input qty hasil. */
    fun commitKodeHasil(kode: String = state.kodeHasilInput) {
        val k = kode.trim()
        if (k.isBlank()) {
            notify("Kode barang hasil belum diisi", ToastLevel.Warning); return
        }
        state = state.copy(kodeHasilInput = k)
        scope.launch {
            terapkanBarangHasil(k)
            // Focus moves only if the input still holds the same code after the lookup. The
            // counter is incremented rather than set, so every commit produces a new value even
            // for the same code.
            if (state.kodeHasilInput.trim() == k) {
                state = state.copy(mintaFokusQtyHasil = state.mintaFokusQtyHasil + 1)
            }
        }
    }

    /**
     * Cari barang hasil dan isi saran qty dari sisa nilai sumber yang belum teralokasi.
     * Hasil diabaikan bila kode di input sudah berubah selama pencarian.
     */
    private suspend fun terapkanBarangHasil(kode: String) {
        try {
            // A missing item ends the lookup silently, with no toast.
            val barang = barangRepository.getVBarangByKodePreferLokasi(kode, state.lokasi) ?: return
            // Example: the user types A1 and then A12 while the A1 lookup is running; the A1
            // result no longer matches the input and is dropped.
            if (state.kodeHasilInput.trim() != barang.kode) return
            val sudahAlokasi = state.hasilList.sumOf { it.hpp * it.qty }
            // Clamped at zero, so result rows that already exceed the source value give no
            // negative suggestion.
            val sisa = (getTotalNilaiSumber() - sudahAlokasi).coerceAtLeast(0.0)
            // hpp is preferred over harga. Example: source total 100000, rows already allocated
            // 60000, hpp 8000, so remaining 40000 / 8000 gives a suggested qty of 5.
            val hargaSatuan = barang.hpp ?: barang.harga ?: 0.0
            val saran = if (hargaSatuan > 0.0) formatSarQty(sisa / hargaSatuan) else ""
            state = if (saran.isNotEmpty() && toDoubleLocale(saran) > 0.0) {
                state.copy(qtyHasilInput = saran, hasilBarang = barang)
            } else {
                // With no positive suggestion, the current qty text is kept, or "1" is used if it
                // is blank.
                state.copy(qtyHasilInput = state.qtyHasilInput.ifBlank { "1" }, hasilBarang = barang)
            }
        } catch (_: Exception) {
            // Kegagalan pencarian diabaikan; input dibiarkan seperti adanya.
        }
    }

    /** Muat barang sumber berdasarkan kode. */
    fun loadSumber(kodeInput: String) {
        val kode = kodeInput.trim()
        // Blank input is ignored without a toast.
        if (kode.isBlank()) return
        scope.launch {
            try {
                val barang = barangRepository.getVBarangByKodePreferLokasi(kode, state.lokasi)
                if (barang == null) {
                    notify("Barang sumber tidak ditemukan", ToastLevel.Warning)
                    return@launch
                }
                state = state.copy(
                    kodeSumberInput = barang.kode,
                    sumberBarang = barang
                )
                // Runs after the source is set, so every result row's hpp reflects the new source
                // value.
                recalc()
            } catch (e: Exception) {
                notify("Error: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Tambah barang hasil — qty diambil dari input qty hasil. */
    fun addHasil() {
        val kode = state.kodeHasilInput.trim()
        if (kode.isBlank()) {
            notify("Kode barang hasil belum diisi", ToastLevel.Warning); return
        }
        // The qty is validated before any lookup is launched, so non-positive or unparsable text
        // never reaches the repository.
        val qty = toDoubleLocale(state.qtyHasilInput)
        if (qty <= 0) {
            notify("Qty hasil harus lebih dari 0", ToastLevel.Warning); return
        }
        scope.launch {
            try {
                val barang = barangRepository.getVBarangByKodePreferLokasi(kode, state.lokasi)
                if (barang == null) {
                    notify("Barang hasil tidak ditemukan", ToastLevel.Warning); return@launch
                }
                // Compared after the lookup, so any input that resolves to the source's kode is
                // rejected.
                if (barang.kode == state.sumberBarang?.kode) {
                    notify("Barang hasil tidak boleh sama dengan barang sumber", ToastLevel.Warning)
                    return@launch
                }
                // A second lookup fills barangDetail for the row.
                val barangLegacy = barangRepository.getBarangByKode(barang.kode)

                val hargaMaster = barang.harga ?: 0.0
                val list = state.hasilList.toMutableList()
                // A duplicate kode adds qty onto the existing row instead of appending one.
                // Example: a row with qty 3 plus an input of 2 gives 5, and the row's other fields
                // are kept.
                val existing = list.indexOfFirst { it.kode == barang.kode }
                // HPP baris baru diisi 0; recalc() di bawah mengisinya dari alokasi nilai sumber.
                val baseRow = PecahHasilRow(
                    kode = barang.kode,
                    nama = barang.nama ?: barang.kode,
                    qty = qty,
                    satuan = barang.satuan ?: "",
                    hargaMaster = hargaMaster,
                    hpp = 0.0,
                    barangDetail = barangLegacy
                )
                if (existing >= 0) {
                    list[existing] = list[existing].copy(qty = list[existing].qty + qty)
                } else list += baseRow
                // The result inputs reset to empty code and qty "1", ready for the next entry.
                state = state.copy(
                    kodeHasilInput = "",
                    qtyHasilInput = "1",
                    hasilBarang = null,
                    hasilList = list
                )
                recalc()
            } catch (e: Exception) {
                notify("Error: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Hapus baris hasil dengan konfirmasi — simpan target index lalu tampilkan dialog. */
    fun confirmDeleteHasil(index: Int) {
        // Only the index is stored; executeDeleteHasil reads it later.
        state = state.copy(showConfirmDeleteHasil = true, deleteHasilIndex = index)
    }

    fun cancelDeleteHasil() {
        state = state.copy(showConfirmDeleteHasil = false, deleteHasilIndex = -1)
    }

    fun executeDeleteHasil() {
        val idx = state.deleteHasilIndex
        // The index is rechecked against the current list, because rows may change between confirm
        // and execute. An out-of-range index only closes the dialog.
        if (idx in state.hasilList.indices) {
            state = state.copy(
                hasilList = state.hasilList.toMutableList().apply { removeAt(idx) }
            )
            recalc()
        }
        // The dialog closes whether or not a row was removed.
        state = state.copy(showConfirmDeleteHasil = false, deleteHasilIndex = -1)
    }

    /** Kosongkan barang sumber beserta input kode & qty-nya. */
    fun clearSumber() {
        state = state.copy(sumberBarang = null, kodeSumberInput = "", qtySumberInput = "1")
        // With no source, recalc passes a total of 0 to the allocation.
        recalc()
    }

    /** Edit qty inline di tabel Barang Pecah (hasil). */
    fun onQtyHasilRowChange(kode: String, teks: String) {
        val idx = state.hasilList.indexOfFirst { it.kode == kode }
        if (idx < 0) return
        // Text that qtyHasilDariTeks rejects (returns null for) leaves the row unchanged.
        val qty = qtyHasilDariTeks(teks) ?: return
        val cur = state.hasilList[idx]
        // An unchanged qty skips the copy and the recalc.
        if (cur.qty == qty) return
        val list = state.hasilList.toMutableList()
        list[idx] = list[idx].copy(qty = qty)
        state = state.copy(hasilList = list)
        recalc()
    }

    // ── Recalculation ──────────────────────────────────────────────────────

    private fun recalc() {
        val sumber = state.sumberBarang
        val qtySumber = toDoubleLocale(state.qtySumberInput)
        // The total is 0 when no source is chosen, and a null source hpp counts as 0.
        val totalNilai = if (sumber != null) totalNilaiSumber(qtySumber, sumber.hpp ?: 0.0) else 0.0
        val hppList = hitungAlokasiPecah(
            totalNilai,
            state.hasilList.map { PecahHasilInput(it.kode, it.qty, it.hargaMaster) }
        )
        // Allocations are matched to rows by position in list order. A row without an allocation
        // gets hpp 0.
        val newList = state.hasilList.mapIndexed { i, h -> h.copy(hpp = hppList.getOrNull(i) ?: 0.0) }
        state = state.copy(hasilList = newList)
    }

    /**
     * Uses the same inputs as recalc; serves the qty suggestion and the saved header total.
     */
    fun getTotalNilaiSumber(): Double {
        val qtySumber = toDoubleLocale(state.qtySumberInput)
        return totalNilaiSumber(qtySumber, state.sumberBarang?.hpp ?: 0.0)
    }

    /**
     * Sums hpp × qty across the result rows, for comparison with the source total.
     */
    fun getTotalNilaiHasil(): Double = state.hasilList.sumOf { it.hpp * it.qty }

    // ── Save ───────────────────────────────────────────────────────────────

    fun save() {
        // Checks run in order, and the first failure shows a toast and returns before isSaving is
        // set, so nothing is launched.
        val sumber = state.sumberBarang ?: run {
            notify("Pilih barang sumber dulu", ToastLevel.Warning); return
        }
        val qtySumber = toDoubleLocale(state.qtySumberInput)
        if (qtySumber <= 0) {
            notify("Qty sumber harus lebih dari 0", ToastLevel.Warning); return
        }
        if (state.hasilList.isEmpty()) {
            notify("Belum ada barang hasil", ToastLevel.Warning); return
        }
        // Semua baris hasil harus punya qty > 0 sebelum disimpan.
        if (state.hasilList.any { it.qty <= 0 }) {
            notify("Ada barang hasil dengan qty 0 — perbaiki dulu qty-nya", ToastLevel.Warning); return
        }
        // A null stock counts as 0, so such an item cannot be a source for any positive qty.
        val stokSumber = sumber.stok ?: 0.0
        if (stokSumber < qtySumber) {
            notify("Stok sumber tidak cukup (${sumber.stok ?: 0.0})", ToastLevel.Warning); return
        }

        // Set before launching; both the success and failure branches reset it.
        state = state.copy(isSaving = true)
        val noTrx = state.noTrx
        // Jumlah item = baris hasil + 1 baris sumber.
        val head = PecahStockHeadModel(
            noTrx,
            noTrx,
            DateTimeUtils.getCurrentDateTimeString(),
            state.lokasi,
            getTotalNilaiSumber(),
            state.hasilList.size + 1,
            state.keterangan.takeIf { it.isNotBlank() },
            sessionManager.getUserId()
        )
        // Details are built before launching, from the current state. The source is sequence 1
        // with id noTrx-1, and results follow in list order. Example: two results give -1, -2 and
        // -3.
        val details = buildList {
            add(PecahStockDetailModel("${state.noTrx}-1", state.noTrx, 1, "SUMBER",
                head.tanggal, sumber.kode, sumber.nama,
                sumber.hpp ?: 0.0, qtySumber, sumber.satuan,
                qtySumber * (sumber.hpp ?: 0.0), state.lokasi))
            state.hasilList.forEachIndexed { i, h ->
                add(PecahStockDetailModel("${state.noTrx}-${i + 2}", state.noTrx, i + 2, "HASIL",
                    head.tanggal, h.kode, h.nama,
                    h.hpp, h.qty, h.satuan,
                    h.qty * h.hpp, state.lokasi))
            }
        }
        scope.launch {
            try {
                repo.saveTransaction(head, details)
                // Success leaves the form filled in; newTransaction clears it.
                state = state.copy(isSaving = false, showSuccessModal = true)
                notify("Transaksi ${head.noTrx} tersimpan", ToastLevel.Success)
            } catch (e: Exception) {
                state = state.copy(isSaving = false)
                notify("Gagal simpan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /**
     * Generates a fresh number and clears the form. lokasi, tanggal, history fields and
     * hasilBarang are kept.
     */
    fun newTransaction() {
        scope.launch {
            try {
                state = state.copy(
                    noTrx = IdGenerator.generateTrxNo(TransactionType.PECAH_STOCK),
                    kodeSumberInput = "",
                    qtySumberInput = "1",
                    sumberBarang = null,
                    kodeHasilInput = "",
                    qtyHasilInput = "1",
                    hasilList = emptyList(),
                    keterangan = "",
                    isSaving = false,
                    showSuccessModal = false
                )
            } catch (e: Exception) {
                // On failure the whole copy is skipped, so the previous form and number remain.
                notify("Gagal generate nomor", ToastLevel.Danger)
            }
        }
    }

    /**
     * Only the message is cleared; toastLevel keeps its last value.
     */
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun clear() { scope.cancel() }
    /**
     * Overwrites any message the UI has not yet shown, so only the latest toast remains.
     */
    fun notify(message: String, level: ToastLevel) {
        val newState = state.copy(toastMessage = message, toastLevel = level)
        state = newState
    }

    // ── History ────────────────────────────────────────────────────────────

    fun toggleHistory() {
        val newVisible = !state.showHistory
        state = state.copy(showHistory = newVisible)
        // History reloads only when the panel opens.
        if (newVisible) loadHistory()
    }

    /** Toggle "tampilkan yang sudah dihapus" di panel history, lalu muat ulang daftarnya. */
    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(tampilkanYangDihapus = value)
        loadHistory()
    }

    fun loadHistory() {
        scope.launch {
            try {
                // A blank search sends an empty query; otherwise the pattern comes from
                // polaLikeKata. Only page 1 with up to 100 items is fetched.
                val query = if (state.historySearchQuery.isBlank()) ""
                            else polaLikeKata(state.historySearchQuery)
                val response = repo.getRecentHistory(query, 1, 100, isDeleted = state.tampilkanYangDihapus)
                // A null response shows as an empty list.
                state = state.copy(historyList = response?.items ?: emptyList())
            } catch (e: Exception) {
                notify("Gagal load riwayat: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun onHistorySearchQueryChange(q: String) {
        state = state.copy(historySearchQuery = q)
        // Each change launches a new load, and whichever load finishes last sets historyList.
        loadHistory()
    }

    /** Buka/tutup detail nota di history; detail yang sudah dimuat berarti sedang terbuka. */
    fun onHistoryExpand(noTrx: String) {
        // Having an entry in the map means the nota is expanded. Collapsing removes the entry, so
        // reopening fetches the details again.
        if (state.historyDetails.containsKey(noTrx)) {
            state = state.copy(
                historyDetails = state.historyDetails - noTrx
            )
        } else {
            scope.launch {
                try {
                    val details = repo.getDetails(noTrx)
                    state = state.copy(
                        historyDetails = state.historyDetails + (noTrx to details)
                    )
                    // An empty result is still stored, so the nota counts as expanded.
                    if (details.isEmpty()) {
                        notify("Nota $noTrx tidak punya item", ToastLevel.Warning)
                    }
                } catch (e: Exception) {
                    notify("Gagal load detail: ${e.message}", ToastLevel.Danger)
                }
            }
        }
    }

    /** Hapus transaksi pecah-stock dari history — konfirmasi dulu lewat dialog. */
    fun confirmDeleteHistory(item: PecahStockHeadModel) {
        state = state.copy(showConfirmDeleteHistory = true, deleteHistoryTarget = item)
    }

    fun cancelDeleteHistory() {
        state = state.copy(showConfirmDeleteHistory = false, deleteHistoryTarget = null)
    }

    fun executeDeleteHistory() {
        // Without a target, nothing happens.
        val header = state.deleteHistoryTarget ?: return
        scope.launch {
            try {
                repo.deleteTransaction(header.id)
                notify("Transaksi ${header.noTrx} dihapus", ToastLevel.Success)
                // The dialog closes only on success; after a failure it stays open with its
                // target.
                state = state.copy(showConfirmDeleteHistory = false, deleteHistoryTarget = null)
                loadHistory()
            } catch (e: Exception) {
                notify("Gagal hapus: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Pulihkan transaksi pecah-stock yang sebelumnya dihapus. */
    fun undeleteHistory(item: PecahStockHeadModel) {
        scope.launch {
            try {
                // Runs without a confirmation dialog and reloads the history afterwards.
                repo.undeleteTransaction(item.id)
                notify("Transaksi ${item.noTrx} dipulihkan", ToastLevel.Success)
                loadHistory()
            } catch (e: Exception) {
                notify("Gagal pulihkan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Muat transaksi dari history ke form untuk diedit, lalu tutup panel history. */
    fun editHistory(item: PecahStockHeadModel) {
        scope.launch {
            try {
                val details = repo.getDetails(item.noTrx)
                // The transaction's own location wins; the current one is used only when it is
                // null.
                val lokasi = item.lokasi ?: state.lokasi
                // Only the first SUMBER row is used. Rows with any other jenis are ignored.
                val sumberRow = details.firstOrNull { it.jenis == "SUMBER" }
                val hasilRows = details.filter { it.jenis == "HASIL" }

                val sumberBarang = sumberRow?.kodeBarang?.let {
                    barangRepository.getVBarangByKodePreferLokasi(it, lokasi)
                }
                // Rows without kodeBarang are skipped. The item lookup only supplies fallback name
                // and satuan plus hargaMaster, and the stored hpp is kept as is.
                val hasilPecah = hasilRows.mapNotNull { d ->
                    val kode = d.kodeBarang ?: return@mapNotNull null
                    val barang = barangRepository.getVBarangByKodePreferLokasi(kode, lokasi)
                    PecahHasilRow(
                        kode = kode,
                        nama = d.namaBarang ?: barang?.nama ?: kode,
                        qty = d.qty ?: 0.0,
                        satuan = d.satuan ?: barang?.satuan ?: "",
                        hargaMaster = barang?.harga ?: 0.0,
                        hpp = d.hpp ?: 0.0
                    )
                }
                // recalc is not called, so the stored hpp values show until the next edit triggers
                // a recalculation.
                state = state.copy(
                    noTrx = item.noTrx,
                    tanggal = item.tanggal ?: "",
                    lokasi = lokasi,
                    kodeSumberInput = sumberRow?.kodeBarang ?: "",
                    qtySumberInput = (sumberRow?.qty ?: 1.0).toString(),
                    sumberBarang = sumberBarang,
                    hasilList = hasilPecah,
                    keterangan = item.keterangan ?: "",
                    showSuccessModal = false,
                    showHistory = false
                )
            } catch (e: Exception) {
                notify("Gagal load data: ${e.message}", ToastLevel.Danger)
            }
        }
    }
}
