/*
 * Runs the stock transfer screen's data, moving goods from one location to another. All screen
 * data sits in one `TransferStockState`, exposed read-only through `state`, and every change
 * replaces the whole value through `setState` or `ubah`. `initialize` must be called first so that
 * later work runs in the screen's coroutine scope. The path runs like this: pick the locations,
 * then look up a code, which fills the active item, then `onQtyEnter` checks it and appends a cart
 * line, then `save` hands the header and lines to the repository and resets the form. History
 * documents can be reopened into the form, deleted, restored, or printed to a text file and sent
 * to a printer.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.folderData
import snr.keikopos.db.getTenantDatabasePath
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.DesktopPrinterManager
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.TransferStockDetailModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Transfer stok antar lokasi: pilih lokasi asal dan tujuan, isi keranjang (kode → satuan → qty),
 * simpan; riwayat bisa dibuka, diubah, dicetak ulang, dihapus dan dipulihkan. Kerja layar berjalan
 * di scope yang diberikan [initialize]; [clear] mengosongkan state saat layar ditutup.
 */
class TransferStockViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    internal val sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Each of these getters reads the repository from `repositorySwitcher` on every access. If the
     * switcher changes its repositories, the next call uses the new one.
     */
    internal val barangRepository get() = repositorySwitcher.barangRepository
    internal val sumberStok get() = repositorySwitcher.sumberDataStok
    private val repo get() = repositorySwitcher.transferStockRepository
    private val lokasiRepository get() = repositorySwitcher.lokasiRepository

    private val _state = MutableStateFlow(TransferStockState())
    val state: StateFlow<TransferStockState> = _state.asStateFlow()

    /**
     * Holds `viewModelScope` until `initialize` replaces it with the scope the screen supplies.
     * Every later `launch` in this class uses whatever is stored here.
     */
    private var scope: CoroutineScope = viewModelScope

    internal fun setState(baru: TransferStockState) { _state.value = baru }
    /**
     * `ubah` builds the new state from the current value, while `setState` replaces the state
     * outright with a value the caller has already built.
     */
    private fun ubah(f: (TransferStockState) -> TransferStockState) { _state.value = f(_state.value) }

    /**
     * Sets the toast fields; `clearMessages` later clears the message but leaves the level.
     */
    fun notify(message: String, level: ToastLevel) = ubah { it.copy(toastMessage = message, toastLevel = level) }

    /** Penolakan yang harus dibaca kasir: dialog dengan judul dan pesan. */
    private fun tolak(judul: String, pesan: String) =
        ubah { it.copy(showEmptyDialog = true, emptyDialogTitle = judul, emptyDialogMessage = pesan) }

    // ── Siklus layar ───────────────────────────────────────────────────────

    /** Mulai layar: lokasi, nomor baru dan riwayat dimuat di [scope] milik layar. */
    fun initialize(scope: CoroutineScope) {
        // Stored so that refresh, save, history and print work started later runs in the same
        // scope as the screen.
        this.scope = scope
        scope.launch {
            // Locations load first because the session location check below is made against
            // `lokasiModels`.
            muatLokasi()
            // The state is read after `muatLokasi`, so it already holds the loaded location list.
            val s = _state.value
            val lokasiSesi = sessionManager.lokasi
            // `ifBlank` keeps any number, date or source already in state. The session location is
            // used only if it is in the loaded list: session "GD1" with list [GD1, GD2] gives
            // "GD1", but with list [GD2] it gives "".
            setState(
                s.copy(
                    noTrx = s.noTrx.ifBlank { IdGenerator.generateTrxNo(TransactionType.TRANSFER_STOCK) },
                    tanggal = s.tanggal.ifBlank { DateTimeUtils.getCurrentDateTimeString() },
                    lokasiAsal = s.lokasiAsal.ifBlank { lokasiSesi.takeIf { k -> s.lokasiModels.any { it.kode == k } } ?: "" },
                )
            )
            // History loads last, using whatever date filter and deleted flag the state holds.
            muatRiwayat()
        }
    }

    /** Kosongkan state (layar ditutup). */
    fun clear() = setState(TransferStockState())

    fun clearMessages() = ubah { it.copy(toastMessage = null) }

    fun hideEmptyDialog() = ubah { it.copy(showEmptyDialog = false) }

    /**
     * Clears `approvedFile` only when it still names `fileName`; a different stored file is left
     * alone.
     */
    fun markApprovedFile(fileName: String) = ubah { if (it.approvedFile == fileName) it.copy(approvedFile = null) else it }

    private suspend fun muatLokasi() {
        // `CancellationException` is rethrown so coroutine cancellation still propagates. Any
        // other failure shows a toast and leaves the previous location lists in place.
        val lokasi = try { lokasiRepository.getLokasiList() } catch (e: Exception) { if (e is CancellationException) throw e; notify("Gagal memuat lokasi: ${e.message}", ToastLevel.Danger); return }
        ubah { it.copy(lokasiModels = lokasi, availableLokasi = lokasi.map { l -> l.kode }) }
    }

    /** Muat ulang daftar lokasi; lokasi asal yang sudah tidak ada dikosongkan. */
    fun refreshGudangAsal() {
        scope.launch {
            muatLokasi()
            // Runs after the reload. If the reload failed, the old list is checked instead.
            ubah { s -> if (s.lokasiModels.none { it.kode == s.lokasiAsal }) s.copy(lokasiAsal = "") else s }
        }
    }

    /** Muat ulang daftar lokasi; lokasi tujuan yang sudah tidak ada dikosongkan. */
    fun refreshGudangTujuan() {
        scope.launch {
            muatLokasi()
            ubah { s -> if (s.lokasiModels.none { it.kode == s.lokasiTujuan }) s.copy(lokasiTujuan = "") else s }
        }
    }

    /** Pilih lokasi [target] ("ASAL"/"TUJUAN"). Lokasi yang sama dengan sisi lain ditolak. */
    fun pilihLokasi(target: String, kode: String) {
        val s = _state.value
        // `lain` is the code already chosen on the opposite side. Any `target` other than "ASAL"
        // counts as the destination.
        val lain = if (target == "ASAL") s.lokasiTujuan else s.lokasiAsal
        // Choosing the same code as the other side shows a dialog and changes nothing.
        if (kode == lain) {
            tolak("Lokasi sama", "Lokasi asal dan tujuan tidak boleh sama")
            return
        }
        // Picking the same source again keeps the cart. Only a different source empties it.
        if (target == "ASAL") {
            // Stok keranjang dihitung dari lokasi asal; ganti asal mengosongkan keranjang.
            setState(s.copy(lokasiAsal = kode, cartItems = if (kode == s.lokasiAsal) s.cartItems else emptyList(), focusRequesterTarget = FocusTarget.Kode))
        } else {
            setState(s.copy(lokasiTujuan = kode, focusRequesterTarget = FocusTarget.Kode))
        }
    }

    /** Dokumen baru: nomor baru, keranjang kosong; lokasi tetap. */
    fun createNew() {
        // Resets the document fields and gives a new number. `lokasiAsal` and `lokasiTujuan` are
        // not touched.
        ubah {
            it.copy(
                noTrx = IdGenerator.generateTrxNo(TransactionType.TRANSFER_STOCK),
                tanggal = DateTimeUtils.getCurrentDateTimeString(),
                cartItems = emptyList(),
                keterangan = "",
                selectedHistoryItem = null,
                kodeInput = "",
                qtyInput = "1",
                activeBarang = null,
                activeBarangDetail = null,
                focusRequesterTarget = FocusTarget.Kode,
            )
        }
        // Also clears the fields this `copy` does not cover: `hppAktif`, multi-price, variant and
        // unit choices. It also bumps `kodeInputRefresh`.
        kosongkanInput()
    }

    // ── Isian ──────────────────────────────────────────────────────────────

    fun onKodeChange(kode: String) = ubah { it.copy(kodeInput = kode) }
    fun onQtyChange(qty: String) = ubah { it.copy(qtyInput = qty) }
    fun onKeteranganChange(keterangan: String) = ubah { it.copy(keterangan = keterangan) }
    fun onCariBarangFilterChange(filter: String) = ubah { it.copy(cariBarangFilter = filter) }
    fun consumeFocus() = ubah { it.copy(focusRequesterTarget = FocusTarget.None) }

    /** Cari barang dari isian kode (barcode varian/unit, nomor batch, atau kode barang). */
    fun addFromKodeInput() {
        val kode = _state.value.kodeInput.trim()
        // Blank or whitespace-only input does nothing. The trimmed code goes to the suspend
        // overload, which takes the code, inside `scope`.
        if (kode.isBlank()) return
        scope.launch { addFromKodeInput(kode) }
    }

    /** Barang dipilih dari dialog barcode/cari: dimuat ke isian; sasaran Qty langsung menambah baris. */
    fun onBarcodeItemSelected(item: v_BarangModel, target: BarcodeTarget) {
        scope.launch {
            // The chosen item is loaded through its `kode` first. Then `target` decides the
            // follow-up: Qty calls `onQtyEnter` at once with the current `qtyInput`.
            addFromKodeInput(item.kode)
            when (target) {
                BarcodeTarget.Kode -> Unit
                BarcodeTarget.Satuan -> ubah { it.copy(focusRequesterTarget = FocusTarget.Satuan) }
                BarcodeTarget.Qty -> onQtyEnter()
            }
        }
    }

    /** Pilih satuan dari daftar harga bertingkat barang aktif. */
    fun pilihSatuan(mp: BarangMultiPriceModel) =
        ubah { it.copy(selectedSatuan = mp.satuan, konversi = mp.qty.takeIf { q -> q > 0 } ?: 1.0, focusRequesterTarget = FocusTarget.Qty) }

    /**
     * The label joins `nilai1` and an optional `nilai2` with " / ": "Merah" and "XL" give "Merah /
     * XL", and a null `nilai2` gives "Merah".
     */
    fun selectVarian(v: BarangVarianEntity) = ubah {
        it.copy(
            selectedVarianId = v.id,
            selectedVarianLabel = v.nilai1.orEmpty() + (v.nilai2?.let { n -> " / $n" } ?: ""),
            showVarianSelector = false,
            focusRequesterTarget = FocusTarget.Qty,
        )
    }

    /**
     * The label falls back to the barcode when the unit name is blank. The qty field is prefilled
     * with the unit's `stok`.
     */
    fun selectUnit(u: BarangUnitEntity) = ubah {
        it.copy(
            selectedUnitId = u.id,
            selectedUnitLabel = u.nama.ifBlank { u.barcode },
            qtyInput = formatInputNumber(u.stok),
            showUnitSelector = false,
            focusRequesterTarget = FocusTarget.Qty,
        )
    }

    fun dismissPicker() = ubah { it.copy(showVarianSelector = false, showUnitSelector = false) }

    /** HPP barang di lokasi asal (baris stok lokasi), atau [hppBarang] bila lokasi itu belum ber-HPP. */
    internal suspend fun hppLokasiAsal(kode: String, lokasi: String, hppBarang: Double?): Double? =
        try { DatabaseHelper.database.stockDao().selectByKodeLokasi(kode, lokasi)?.hpp } catch (e: Exception) { null } ?: hppBarang

    /**
     * Enter di qty: barang aktif masuk keranjang. Ditolak bila qty tidak lebih dari 0, varian belum
     * dipilih, atau jumlahnya (bersama baris barang yang sama di keranjang) melebihi stok lokasi asal.
     */
    fun onQtyEnter() {
        // All checks read this one snapshot `s`, and the new line is appended to it.
        val s = _state.value
        // With no active item, nothing is added; focus just returns to the code field.
        val barang = s.activeBarang ?: run { ubah { it.copy(focusRequesterTarget = FocusTarget.Kode) }; return }
        val qty = toDoubleLocale(s.qtyInput)
        if (qty <= 0.0) { tolak("Qty tidak valid", "Qty harus lebih dari 0"); return }
        // When variants exist but none is chosen, the variant selector opens instead of a
        // rejection dialog.
        if (s.varianOptions.isNotEmpty() && s.selectedVarianId == null) {
            ubah { it.copy(showVarianSelector = true) }
            return
        }
        // A given unit id may appear in the cart only once.
        if (s.selectedUnitId != null && s.cartItems.any { it.unitId == s.selectedUnitId }) {
            tolak("Unit sudah ada", "Unit ${s.selectedUnitLabel} sudah ada di keranjang")
            return
        }
        // The request is counted in base units: new qty × `konversi` plus every cart line of the
        // same `kode` × its own `konversi`. With `stok` 30, an existing line of 1 × 12 and a new 2
        // × 12, the total is 12 + 24 = 36, which is over 30, so it is rejected. The 1e-9 margin
        // absorbs floating-point error in the sum.
        val diminta = qty * s.konversi + s.cartItems.filter { it.kodeBarang == barang.kode }.sumOf { it.qty * it.konversi }
        if (diminta > barang.stok + 1e-9) {
            tolak(
                "Stok tidak cukup",
                "Stok ${barang.kode} di ${s.lokasiAsal} tidak cukup (tersedia ${formatInputNumber(barang.stok)}, ditransfer ${formatInputNumber(diminta)})",
            )
            return
        }
        // `idx` is 1-based and `id` is `noTrx-idx`; `executeDelete` renumbers both to keep them
        // contiguous. `hpp` is the unit cost (`hppAktif`, else `barang.hpp`, else 0) times
        // `konversi`, e.g. 1500 × 12 = 18000.
        val baris = TransferStockDetailModel(
            id = "${s.noTrx}-${s.cartItems.size + 1}",
            noTrx = s.noTrx,
            idx = s.cartItems.size + 1,
            kodeBarang = barang.kode,
            namaBarang = barang.nama,
            qty = qty,
            satuan = s.selectedSatuan.ifBlank { barang.satuan.orEmpty() },
            konversi = s.konversi,
            hpp = (s.hppAktif ?: barang.hpp ?: 0.0) * s.konversi,
            varianId = s.selectedVarianId,
            varianLabel = s.selectedVarianLabel.ifBlank { null },
            unitId = s.selectedUnitId,
        )
        setState(s.copy(cartItems = s.cartItems + baris))
        kosongkanInput()
    }

    /**
     * `kodeInputRefresh` changes on every clear, even when `kodeInput` was already empty. Focus
     * goes back to the code field.
     */
    private fun kosongkanInput() = ubah {
        it.copy(
            kodeInput = "",
            kodeInputRefresh = it.kodeInputRefresh + 1,
            qtyInput = "1",
            activeBarang = null,
            activeBarangDetail = null,
            hppAktif = null,
            listMultiPrice = emptyList(),
            selectedSatuan = "",
            konversi = 1.0,
            varianOptions = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = "",
            unitOptions = emptyList(),
            selectedUnitId = null,
            selectedUnitLabel = "",
            focusRequesterTarget = FocusTarget.Kode,
        )
    }

    // ── Keranjang ──────────────────────────────────────────────────────────

    fun confirmDelete(index: Int) = ubah { it.copy(showConfirmDelete = true, deleteTargetIndex = index) }
    fun cancelDelete() = ubah { it.copy(showConfirmDelete = false, deleteTargetIndex = -1) }

    fun executeDelete() = ubah { s ->
        val sisa = s.cartItems.filterIndexed { i, _ -> i != s.deleteTargetIndex }
            .mapIndexed { i, d -> d.copy(idx = i + 1, id = "${s.noTrx}-${i + 1}") }
        s.copy(cartItems = sisa, showConfirmDelete = false, deleteTargetIndex = -1, focusRequesterTarget = FocusTarget.Kode)
    }

    /** Pilih batch untuk baris [index]: batch barangnya di lokasi asal, kedaluwarsa terdekat dulu. */
    fun openBatchDialog(index: Int) {
        val s = _state.value
        // An index with no cart line is ignored and no dialog opens.
        val baris = s.cartItems.getOrNull(index) ?: return
        scope.launch {
            // Filters on the `lokasiAsal` captured before launch. A failed lookup yields an empty
            // list, but the dialog still opens.
            val batch: List<BatchStockEntity> = try {
                sumberStok.batchBarang(baris.kodeBarang).filter { it.lokasi == s.lokasiAsal }
            } catch (e: Exception) { emptyList() }
            ubah {
                it.copy(
                    showBatchDialog = true,
                    batchDialogIndex = index,
                    batchDialogNoBatch = baris.noBatch.orEmpty(),
                    batchDialogTglExpired = baris.tglExpired.orEmpty(),
                    batchDialogAvailable = batch,
                )
            }
        }
    }

    /**
     * Writes the batch into the line at `batchDialogIndex`; with -1, no line changes.
     */
    fun pilihBatch(batch: BatchStockEntity) = ubah { s ->
        s.copy(
            cartItems = s.cartItems.mapIndexed { i, d -> if (i == s.batchDialogIndex) d.copy(noBatch = batch.noBatch, tglExpired = batch.tglExpired) else d },
            showBatchDialog = false,
            batchDialogIndex = -1,
        )
    }

    fun closeBatchDialog() = ubah { it.copy(showBatchDialog = false, batchDialogIndex = -1) }

    // ── Simpan ─────────────────────────────────────────────────────────────

    /** Simpan dokumen; penolakan aturan transfer tampil sebagai dialog. */
    fun save() {
        val s = _state.value
        // Blocks a second save while one is still running. `isSaving` is cleared on every outcome
        // below.
        if (s.isSaving) return
        // A deleted history document must be restored before it can be saved again.
        if (s.selectedHistoryItem?.isDeleted == 1) {
            tolak("Dokumen terhapus", "Pulihkan dokumen ${s.noTrx} dulu sebelum mengubahnya")
            return
        }
        // When a history document is open, its `id`, `tanggal` and `rowVersion` are kept. A new
        // document uses `noTrx` as id, the current time, and row version 0; `s.tanggal` is not
        // used here.
        val head = TransferStockHeadModel(
            id = s.selectedHistoryItem?.id ?: s.noTrx,
            noTrx = s.noTrx,
            tanggal = s.selectedHistoryItem?.tanggal ?: DateTimeUtils.getCurrentDateTimeString(),
            lokasiAsal = s.lokasiAsal,
            lokasiTujuan = s.lokasiTujuan,
            keterangan = s.keterangan.ifBlank { null },
            userId = sessionManager.userId,
            rowVersion = s.selectedHistoryItem?.rowVersion ?: 0,
        )
        ubah { it.copy(isSaving = true) }
        scope.launch {
            try {
                // Saves the cart from the snapshot taken when `save` was called.
                repo.saveTransfer(head, s.cartItems)
                ubah { it.copy(isSaving = false) }
                // On success the form resets to a new number before the toast and the history
                // reload.
                createNew()
                notify("Transfer ${head.noTrx} tersimpan", ToastLevel.Success)
                muatRiwayat()
            } catch (e: IllegalArgumentException) {
                ubah { it.copy(isSaving = false) }
                tolak("Transfer ditolak", e.message ?: "Transfer ditolak")
            } catch (e: Exception) {
                ubah { it.copy(isSaving = false) }
                notify("Gagal simpan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // ── Riwayat ────────────────────────────────────────────────────────────

    fun loadTransfers() { scope.launch { muatRiwayat() } }

    /**
     * The range comes from the filter label, today's date in the system time zone, and the custom
     * start and end dates.
     */
    private suspend fun muatRiwayat() {
        val s = _state.value
        try {
            val hariIni = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val rentang = resolveDateRange(mapLabelToDateFilter(s.historyDateFilter), hariIni, s.historyStartDate, s.historyEndDate)
            val daftar = repo.getHistory(rentang.from, rentang.to, s.tampilkanYangDihapus)
            ubah { it.copy(historyList = daftar) }
        } catch (e: Exception) {
            notify("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        }
    }

    /**
     * Changing the date filter or the deleted flag reloads history. Changing the search text only
     * updates state.
     */
    fun onHistoryDateFilterChange(filter: String) { ubah { it.copy(historyDateFilter = filter) }; loadTransfers() }
    fun onHistorySearchQueryChange(query: String) = ubah { it.copy(historySearchQuery = query) }
    fun onTampilkanYangDihapusChange(tampil: Boolean) { ubah { it.copy(tampilkanYangDihapus = tampil) }; loadTransfers() }

    /** Muat baris dokumen [noTrx] untuk rincian baris riwayat. */
    fun loadTransferDetail(noTrx: String) {
        scope.launch {
            try {
                val d = repo.getDetails(noTrx)
                // Details are cached per `noTrx` in a map; loading the same number again replaces
                // its entry.
                ubah { it.copy(historyDetails = it.historyDetails + (noTrx to d)) }
            } catch (e: Exception) {
                notify("Gagal memuat rincian: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Buka dokumen riwayat di form untuk diubah. */
    fun editFromHeader(head: TransferStockHeadModel) {
        scope.launch {
            try {
                // Details load first, so a failure leaves the form as it was.
                val d = repo.getDetails(head.noTrx)
                // Clears the active item and input fields before the document's header and lines
                // are loaded in.
                kosongkanInput()
                ubah {
                    it.copy(
                        noTrx = head.noTrx,
                        tanggal = head.tanggal.orEmpty(),
                        lokasiAsal = head.lokasiAsal,
                        lokasiTujuan = head.lokasiTujuan,
                        keterangan = head.keterangan.orEmpty(),
                        cartItems = d,
                        selectedHistoryItem = head,
                    )
                }
            } catch (e: Exception) {
                notify("Gagal membuka dokumen: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Minta konfirmasi hapus dokumen riwayat. */
    fun delete(head: TransferStockHeadModel) = ubah { it.copy(showConfirmDeleteHistory = true, deleteHistoryTarget = head) }

    fun cancelDeleteHistory() = ubah { it.copy(showConfirmDeleteHistory = false, deleteHistoryTarget = null) }

    /** Hapus dokumen yang dikonfirmasi; stoknya kembali ke lokasi asal. */
    fun executeDeleteHistory() {
        val head = _state.value.deleteHistoryTarget ?: return
        // The confirmation closes before the delete starts, while the target stays captured in
        // `head`.
        cancelDeleteHistory()
        scope.launch {
            try {
                repo.delete(head.noTrx)
                // If the deleted document is open in the form, the form resets to a new document.
                if (_state.value.selectedHistoryItem?.noTrx == head.noTrx) createNew()
                notify("Transfer ${head.noTrx} dihapus", ToastLevel.Success)
                muatRiwayat()
            } catch (e: Exception) {
                notify("Gagal hapus: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Pulihkan dokumen terhapus; ditolak bila stok lokasi asal sudah tidak cukup. */
    fun undelete(head: TransferStockHeadModel) {
        scope.launch {
            try {
                // A rejected restore arrives as `IllegalArgumentException` and is shown as a
                // dialog.
                repo.undelete(head.noTrx)
                notify("Transfer ${head.noTrx} dipulihkan", ToastLevel.Success)
                muatRiwayat()
            } catch (e: IllegalArgumentException) {
                tolak("Pulihkan ditolak", e.message ?: "Dokumen tidak bisa dipulihkan")
            } catch (e: Exception) {
                notify("Gagal pulihkan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // ── Cetak ──────────────────────────────────────────────────────────────

    /** Minta cetak ulang: layar menampilkan pilihan printer. */
    fun reprintTransfer(head: TransferStockHeadModel) = ubah { it.copy(cetakTarget = head) }

    fun batalCetak() = ubah { it.copy(cetakTarget = null) }

    /**
     * Cetak bukti transfer: selalu ditulis ke berkas teks di folder `cetak` data tenant, lalu
     * dikirim ke [printer] bila dipilih. Berkasnya jadi [TransferStockState.approvedFile].
     */
    fun cetak(head: TransferStockHeadModel, printer: String?) {
        // Closes the printer choice before the work starts.
        batalCetak()
        scope.launch {
            try {
                // The lines are read fresh from the repository, not taken from the cart.
                val teks = teksBukti(head, repo.getDetails(head.noTrx))
                // The base folder is the parent of the tenant database path when `pemilikDb` is
                // set, else `folderData()`. Output goes to its `cetak` subfolder.
                val folder = File(DatabaseHelper.pemilikDb?.let { File(getTenantDatabasePath(it)).parentFile } ?: folderData(), "cetak")
                folder.mkdirs()
                // Named by `noTrx`, so a reprint overwrites the earlier file.
                val berkas = File(folder, "${head.noTrx}.txt")
                berkas.writeText(teks)
                // The file is written whether or not a printer is chosen. A null or blank printer
                // name skips printing.
                if (!printer.isNullOrBlank()) DesktopPrinterManager().printReceipt(printer, teks)
                // Set only after the write and any print succeed; `markApprovedFile` clears it
                // again.
                ubah { it.copy(approvedFile = berkas.absolutePath) }
            } catch (e: Exception) {
                notify("Gagal cetak: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    private fun teksBukti(head: TransferStockHeadModel, baris: List<TransferStockDetailModel>): String = buildString {
        // The separator is 32 dashes, printed above and below the lines.
        val garis = "-".repeat(32)
        appendLine("TRANSFER STOCK")
        appendLine(sessionManager.storeName)
        appendLine("No   : ${head.noTrx}")
        appendLine("Tgl  : ${head.tanggal.orEmpty()}")
        appendLine("Dari : ${head.lokasiAsal}")
        appendLine("Ke   : ${head.lokasiTujuan}")
        // A deleted document still prints, with this marker under the header.
        if (head.isDeleted == 1) appendLine("*** DIHAPUS ***")
        appendLine(garis)
        baris.forEach { d ->
            appendLine("${d.kodeBarang} ${d.namaBarang.orEmpty()}")
            // Each line gives qty and unit, plus the batch if one is set, e.g. "   2 DUS batch
            // B01".
            appendLine("   ${formatInputNumber(d.qty)} ${d.satuan.orEmpty()}" + (d.noBatch?.let { " batch $it" } ?: ""))
        }
        appendLine(garis)
        appendLine("Jumlah baris: ${baris.size}")
        head.keterangan?.let { appendLine("Ket: $it") }
    }
}
