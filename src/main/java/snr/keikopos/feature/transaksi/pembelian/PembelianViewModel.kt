package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate as KLocalDate
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangHargaCustomerModel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/** Isi nota yang disimpan: kepala, baris dan perubahan master barang dari layar pembelian. */
data class PembelianPayload(
    val head: BeliHeadModel,
    val details: List<BeliDetailModel>,
    val barangUpdates: List<BarangModel>? = null,
    val barangMultiPriceUpdates: List<BarangMultiPriceModel>? = null,
    val customerMultiPriceUpdates: List<BarangHargaCustomerModel>? = null,
) {
    val hargaCustomerUpdates: List<BarangHargaCustomerModel>? get() = customerMultiPriceUpdates
}

/**
 * View model layar pembelian: nota baru (supplier, baris barang dengan qty/HPP/diskon, PPN,
 * pembayaran tunai/non-tunai/kredit), riwayat nota dengan edit, hapus dan pulihkan. Aturan simpan
 * ada di PembelianTransactionLogic.kt, langkah sesudah simpan di PembelianSimpanSetelahKodeValid.kt.
 */
class PembelianViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
) {
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val beliRepository get() = repositorySwitcher.beliRepository
    internal val localBeliRepository get() = repositorySwitcher.localBeliRepository
    internal val barangRepository get() = repositorySwitcher.barangRepository
    internal val userRepository get() = repositorySwitcher.userRepository
    internal val hakAksesRepository get() = repositorySwitcher.hakAksesRepository

    var state by mutableStateOf(PembelianState())

    internal var pendingAuthAction: (() -> Unit)? = null
    internal var tempAutoSaveSuppressed: Boolean = false

    /** Rekening bank (EDC) untuk pembayaran non-tunai. */
    var availableBanks: List<String> by mutableStateOf(emptyList())
        private set

    init {
        transaksiBaru()
        scope.launch { muatData() }
    }

    /** Muat supplier, lokasi, ekspedisi, bank dan tarif PPN perusahaan. */
    suspend fun muatData() {
        try {
            val supplier = repositorySwitcher.supplierRepository.getSupplierList().map {
                it.copy(saldo = runCatching { beliRepository.getSisaHutangSupplier(it.kode) }.getOrNull())
            }
            val lokasi = repositorySwitcher.lokasiRepository.getLokasiList()
            val db = DatabaseHelper.database
            val expedisi = db.expedisiDao().selectAllList()
            availableBanks = db.edcDao().selectBanks()
            val perusahaan = sessionManager.currentPerusahaan ?: db.perusahaanDao().getPerusahaan()
            // Tarif PPN perusahaan seperti penjualan: ppnVal bila PKP, 0 bila bukan.
            val rate = if (perusahaan == null) state.ppnRate else if (perusahaan.pkp == 1) perusahaan.ppnVal else 0.0
            val lokasiSesi = sessionManager.lokasi.takeIf { l -> l.isNotBlank() && lokasi.any { it.kode == l } }
            state = state.copy(
                listSupplier = supplier,
                listLokasi = lokasi,
                listExpedisi = expedisi,
                ppnRate = rate,
                selectedLokasi = lokasiSesi ?: lokasi.firstOrNull()?.kode ?: state.selectedLokasi,
            )
        } catch (e: Exception) {
            state = state.copy(toastMessage = "Gagal memuat data: ${e.message}", toastLevel = ToastLevel.Danger)
        }
    }

    /** Kosongkan form untuk nota baru bernomor baru; daftar, riwayat dan pesan tetap. */
    fun transaksiBaru() {
        val bersih = PembelianState()
        state = state.copy(
            beliHead = BeliHeadModel(noTrx = IdGenerator.generateTrxNo(TransactionType.PEMBELIAN), supplier = "000", namaSupplier = "UMUM"),
            dipotongDiluarForm = 0.0,
            cartItems = emptyList(),
            cartUnits = emptyMap(),
            expandedCartIndex = -1,
            noTrxAsal = "",
            inputTanggal = "",
            inputNoDo = "",
            inputKodeProduksi = "",
            inputKodeBrg = "",
            selectedBarang = null,
            listMultiPrice = emptyList(),
            satuan2 = null,
            konversi = 1.0,
            inputQty = 1.0,
            inputHPP = 0.0,
            inputDisc1Persen = 0.0,
            inputDisc2Persen = 0.0,
            editItemIndex = -1,
            inputBiayaPerolehan = 0.0,
            inputBiayaPerolehanHutang = 0.0,
            inputTipeBiayaPerolehan = bersih.inputTipeBiayaPerolehan,
            selectedExpedisiId = null,
            metodeBayar = bersih.metodeBayar,
            isCardPayment = bersih.isCardPayment,
            noBG = null, tglBG = null, jatuhTempoBG = null, bankBG = null,
            selectedUangMukaIds = emptySet(),
            inputTipePpn = bersih.inputTipePpn,
            inputJatuhTempoDays = 0,
            inputJatuhTempo = "",
            pendingBarangUpdates = emptyList(),
            pendingBarangMultiPriceUpdates = emptyList(),
            pendingBarangHargaCustomerUpdates = emptyList(),
            ocrUnmatchedKodes = emptySet(),
            ocrKodeByCartIndex = emptyMap(),
            showCancelModal = false,
        )
        tempAutoSaveSuppressed = false
    }

    /**
     * Nota baru dari pesanan (Purchase Order): supplier pesanan dan barisnya (qty, HPP per satuan
     * dasar) masuk keranjang, form nota tampil.
     */
    suspend fun ambilPesanan(supplier: SupplierModel?, baris: List<BeliDetailModel>) {
        muatData()
        transaksiBaru()
        pilihSupplier(this, supplier)
        val noTrx = state.beliHead.noTrx
        state = state.copy(
            showList = false,
            cartItems = baris.mapIndexed { i, d ->
                d.copy(noTrx = noTrx, idx = i + 1, lokasi = d.lokasi ?: state.selectedLokasi.ifBlank { null }, bkp = d.bkp ?: 1)
            },
        )
        sesuaikanBayar(this)
    }

    /** Pindah antara form dan riwayat; membuka riwayat memuatnya ulang. */
    fun toggleView() {
        state = state.copy(showList = !state.showList)
        if (state.showList) loadHistory()
    }

    fun onJatuhTempoDateChange(value: String) {
        val hari = selisihHari(state.inputTanggal.ifBlank { LocalDate.now().toString() }, value)
        state = state.copy(inputJatuhTempo = value, inputJatuhTempoDays = hari ?: state.inputJatuhTempoDays)
    }

    fun onLokasiChange(lokasi: String) {
        state = state.copy(selectedLokasi = lokasi, beliHead = state.beliHead.copy(lokasi = lokasi))
    }

    fun updateFocusTarget(target: PembelianState.FocusTarget?) {
        state = state.copy(focusRequesterTarget = target)
    }

    // Filter riwayat: tiap perubahan kembali ke halaman 1 (kecuali pindah halaman) dan memuat ulang.
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); loadHistory() }
    fun onStartDateChange(value: String) { state = state.copy(historyStartDate = value, currentPage = 1); loadHistory() }
    fun onEndDateChange(value: String) { state = state.copy(historyEndDate = value, currentPage = 1); loadHistory() }
    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(historyDateFilter = "Custom", historyStartDate = start, historyEndDate = end, currentPage = 1)
        loadHistory()
    }
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value, currentPage = 1); loadHistory() }
    fun onTampilkanYangDihapusChange(value: Boolean) { state = state.copy(tampilkanYangDihapus = value, currentPage = 1); loadHistory() }
    fun onPageChange(page: Int) { state = state.copy(currentPage = page); loadHistory() }
    fun onPageSizeChange(size: Int) { state = state.copy(historyPageSize = size, currentPage = 1); loadHistory() }

    fun onKodeInputChange(value: String) {
        state = state.copy(inputKodeBrg = value)
    }

    /** Batal mengubah baris keranjang: form input kembali kosong. */
    fun cancelCartItemEdit() {
        state = state.copy(
            editItemIndex = -1, inputKodeBrg = "", selectedBarang = null, satuan2 = null, konversi = 1.0,
            inputQty = 1.0, inputHPP = 0.0, inputDisc1Persen = 0.0, inputDisc2Persen = 0.0, listMultiPrice = emptyList(),
        )
    }

    /** tunai / non_tunai / bg / kredit. Kredit mengosongkan pembayaran sehingga seluruh nota jadi hutang. */
    fun onMetodeBayarChange(value: String) {
        state = when (value) {
            "kredit" -> state.copy(metodeBayar = value, isCardPayment = false, beliHead = state.beliHead.copy(tunai = 0.0, nonTunai = 0.0))
            "non_tunai", "bg" -> state.copy(metodeBayar = value, isCardPayment = value == "non_tunai", beliHead = state.beliHead.copy(tunai = 0.0, nonTunai = state.belumDibayar))
            else -> state.copy(metodeBayar = value, isCardPayment = false, beliHead = state.beliHead.copy(tunai = state.belumDibayar, nonTunai = 0.0))
        }
    }

    fun onBankChange(bank: String) { state = state.copy(beliHead = state.beliHead.copy(bank = bank)) }
    fun onNoBGChange(value: String) { state = state.copy(noBG = value) }
    fun onTglBGChange(value: String) { state = state.copy(tglBG = value) }
    fun onJatuhTempoBGChange(value: String) { state = state.copy(jatuhTempoBG = value) }
    fun onBankBGChange(value: String) { state = state.copy(bankBG = value) }

    fun showCancelConfirm() { state = state.copy(showCancelModal = true) }
    fun dismissCancelConfirm() { state = state.copy(showCancelModal = false) }

    fun clearToast() { state = state.copy(toastMessage = null) }

    fun onAuthUserSelected(user: snr.keikopos.db.entities.UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }
    fun onAuthPasswordChange(value: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = value)) }
    fun closeAuth() { state = state.copy(authState = state.authState.copy(isAuthVisible = false)); pendingAuthAction = null }
    fun confirmAuth() {
        val u = state.authState.selectedAuthUser ?: return
        if (u.password == state.authState.authPasswordInput) {
            val aksi = pendingAuthAction
            state = state.copy(authState = state.authState.copy(isAuthVisible = false))
            pendingAuthAction = null
            aksi?.invoke()
        } else {
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
        }
    }

    /** Snapshot keranjang sementara tidak dipakai layar ini; yang ada dibuang. */
    internal suspend fun deleteTempSnapshot() {
        state = state.copy(tempSnapshot = null)
    }

    /** Harga jual per tipe customer yang diubah saat membeli sudah tersimpan bersama nota. */
    @Suppress("UNUSED_PARAMETER")
    internal suspend fun updateHargaCustomerPembelian(payload: PembelianPayload, trxId: String) {
        state = state.copy(pendingBarangHargaCustomerUpdates = emptyList())
    }

    /** Total riwayat dimuat ulang bila riwayat sedang tampil. */
    internal fun refreshPembelianTotals() {
        if (state.showList) loadHistory()
    }

    /** Kas tunai keluar dari laci tercatat lewat nota itu sendiri (kolom tunai); laci dibuka bila setelan memintanya. */
    internal suspend fun catatKasTunai(tunai: Double) = bukaLaciSimpan(tunai, this)
}

/** Simpan nota, lalu (bila berhasil) siapkan form nota baru. */
internal suspend fun PembelianViewModel.prosesSimpanNota(
    head: BeliHeadModel,
    payload: PembelianPayload,
    tanggalNota: String,
    trxId: String,
    muEmail: String,
) {
    simpanSetelahKodeValid(head, payload, tanggalNota, trxId, muEmail)
    val berhasil = state.toastLevel == ToastLevel.Success
    state = state.copy(isSaving = false)
    if (berhasil) {
        transaksiBaru()
        // Hutang supplier di samping namanya dibaca lagi: nota yang baru disimpan bisa mengubahnya.
        state = state.copy(listSupplier = state.listSupplier.map { it.copy(saldo = runCatching { beliRepository.getSisaHutangSupplier(it.kode) }.getOrNull()) })
    }
}

internal suspend fun PembelianViewModel.prosesHapusHistory(item: BeliHeadModel) {
    try {
        localBeliRepository.deleteTransaction(item.noTrx ?: item.id)
        state = state.copy(toastMessage = "Nota ${item.noTrx} dihapus", toastLevel = ToastLevel.Success)
        loadHistory()
    } catch (e: Exception) {
        state = state.copy(toastMessage = "Gagal menghapus: ${e.message}", toastLevel = ToastLevel.Danger)
    } finally {
        state = state.copy(isSaving = false)
    }
}

internal suspend fun PembelianViewModel.prosesBatalHapus(item: BeliHeadModel) {
    try {
        localBeliRepository.undeleteTransaction(item.noTrx ?: item.id)
        state = state.copy(toastMessage = "Nota ${item.noTrx} dipulihkan", toastLevel = ToastLevel.Success)
        loadHistory()
    } catch (e: Exception) {
        state = state.copy(toastMessage = "Gagal memulihkan: ${e.message}", toastLevel = ToastLevel.Danger)
    } finally {
        state = state.copy(isSaving = false)
    }
}

/**
 * Bagi [biaya] perolehan ke baris menurut nilainya (hpp × qty); baris terakhir menerima sisa
 * pembulatan. Tanpa nilai sama sekali biaya dibagi rata.
 */
internal fun hitungAlokasiBiayaPerolehan(itemsWithNilai: List<Pair<Int, Double>>, biaya: Double): Map<Int, Double> {
    if (biaya <= 0.0 || itemsWithNilai.isEmpty()) return emptyMap()
    val total = itemsWithNilai.sumOf { it.second.coerceAtLeast(0.0) }
    val hasil = mutableMapOf<Int, Double>()
    var terbagi = 0.0
    itemsWithNilai.forEachIndexed { i, (index, nilai) ->
        val bagian = if (i == itemsWithNilai.lastIndex) biaya - terbagi
        else if (total > 0.0) Math.round(biaya * nilai.coerceAtLeast(0.0) / total * 100.0) / 100.0
        else Math.round(biaya / itemsWithNilai.size * 100.0) / 100.0
        hasil[index] = bagian
        terbagi += bagian
    }
    return hasil
}

/** HPP per satuan ditambah bagian biaya perolehan baris per satuan. */
internal fun hitungHppDenganBiayaPerolehan(hpp: Double, alokasi: Double, qty: Double): Double =
    if (qty > 0.0) hpp + alokasi / qty else hpp

/** Tanggal nota "yyyy-MM-dd HH:mm:ss": tanggal isian (atau hari ini) dengan jam sekarang. */
internal fun tanggalNotaDenganJam(inputTanggal: String, hariIni: String, jam: String): String =
    inputTanggal.trim().take(10).ifBlank { hariIni.take(10) } + " " + jam.ifBlank { "00:00:00" }.take(8)

/** Jatuh tempo = tanggal nota + [hari] hari; tanggal yang tak terbaca memakai [cadangan]. */
internal fun jTempoDariTanggalNota(tanggalNota: String, hari: Int, cadangan: KLocalDate): String {
    val dasar = runCatching { LocalDate.parse(tanggalNota.take(10)) }.getOrElse { LocalDate.parse(cadangan.toString()) }
    return dasar.plusDays(hari.toLong().coerceAtLeast(0)).toString()
}

/** Jumlah hari dari tanggal [dari] ke [sampai] (10 karakter pertama); null bila tak terbaca. */
internal fun selisihHari(dari: String, sampai: String): Int? = runCatching {
    ChronoUnit.DAYS.between(LocalDate.parse(dari.take(10)), LocalDate.parse(sampai.take(10))).toInt()
}.getOrNull()

/**
 * Tipe biaya perolehan nota lama: yang tersimpan, atau (nota tanpa tipe) HUTANG_EXPEDISI bila ada
 * ekspedisi dengan bagian hutang, selain itu CASH.
 */
internal fun tipeBiayaPerolehanDipulihkan(tipe: String?, expedisiId: String?, hutang: Double): String =
    tipe?.takeIf { it.isNotBlank() } ?: if (!expedisiId.isNullOrBlank() && hutang > 0.0) "HUTANG_EXPEDISI" else "CASH"

/** Satu barang nota tersimpan untuk dicetak labelnya: [count] label. */
data class PembelianBarcodeChoice(val barcode: String, val nama: String, val harga: Double, val count: Int)

/** Label tipe PPN nota di riwayat: Include, Non PPN, selain itu Exclude; kosong "—". */
internal fun labelTipePpn(tipe: String?): String = when {
    tipe.isNullOrBlank() -> "—"
    tipe.equals("INCLUDED", ignoreCase = true) -> "Include"
    tipe.equals("NON_PPN", ignoreCase = true) -> "Non PPN"
    else -> "Exclude"
}

/** Ringkasan nilai nota: bruto baris, diskon item dan diskon khusus (akhir) nota. */
data class RingkasanNotaBeli(
    val totalBruto: Double,
    val totalDiskonItem: Double,
    val diskonKhusus: Double,
) {
    /** Tagihan sebelum PPN: bruto − diskon item − diskon khusus. */
    val totalNetto: Double get() = totalNettoNotaBeli(totalBruto, totalDiskonItem, diskonKhusus)
}
