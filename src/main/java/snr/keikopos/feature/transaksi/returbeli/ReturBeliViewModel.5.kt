package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.toBarisNotaAsalBeli
import snr.keikopos.feature.transaksi.pembelian.hitungHppByTipePpn
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

class ReturBeliViewModel(
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
) {

    fun muatFakturBelumLunas() {
        val kode = state.returHead.supplier
        // A blank supplier or code "000" has no payable invoices, so the list is emptied without a
        // query.
        if (kode.isNullOrBlank() || kode == "000") {
            setState(state.copy(fakturBelumLunas = emptyList(), isLoadingFaktur = false))
            return
        }
        setState(state.copy(isLoadingFaktur = true))
        val potongNota = state.metodeBayar == "potong_nota"
        scope.launch { muatFakturBelumLunasSuspend(potongNota, this@ReturBeliViewModel, kode) }
    }

    /**
     * Semua nota supplier 24 bulan terakhir yang belum dihapus, terbaru lebih dulu.
     */
    private suspend fun muatSemuaNotaSupplier(kode: String): List<FakturPilihan> {
        val hariIni = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
        // For example, on 2024-03-15 the range starts at 2022-03-15; both ends are ISO date
        // strings.
        val awal = hariIni.minus(DatePeriod(months = 24)).toString()
        return getSumberLaporan()
            .beliHeads(awal, hariIni.toString())
            .filter { it.supplier == kode && it.isDeleted == 0 }
            .map {
                snr.keikopos.feature.shared.FakturPilihan(
                    id = it.id,
                    noTrx = it.noTrx,
                    tanggal = it.tanggal,
                    jTempo = it.jTempo,
                    namaSupplier = it.namaSupplier ?: it.supplier,
                    total = it.total?.toDouble() ?: 0.0,
                    sisaFaktur = it.sisaFaktur?.toDouble() ?: 0.0,
                )
            }
            .sortedByDescending { it.tanggal }
    }

    fun bukaPilihFaktur() = setState(state.copy(showPilihFaktur = true))

    fun tutupPilihFaktur() = setState(state.copy(showPilihFaktur = false))

    /** Memilih nota asal untuk potong nota, lalu memuat rincian nota tersebut. */
    fun onFakturPotongSelected(faktur: snr.keikopos.feature.shared.FakturPilihan?) {
        // Old details are cleared before loading so a failed or pending fetch never shows the
        // previous nota's rows.
        setState(state.copy(showPilihFaktur = false, fakturPotong = faktur, rincianNotaAsal = emptyList()))
        val noTrx = faktur?.noTrx?.trim() ?: return
        if (noTrx.isEmpty()) return
        scope.launch {
            try {
                val details = getSumberLaporan().beliDetails(listOf(noTrx))
                val baris = details.toBarisNotaAsalBeli()
                // The fetch runs asynchronously, so results are applied only if the same nota is
                // still selected; a later selection would otherwise receive the details of an
                // older one.
                if (state.fakturPotong?.noTrx == noTrx) {
                    setState(state.copy(rincianNotaAsal = baris))
                }
            } catch (e: Exception) {
                println("[ReturBeli] rincian nota asal $noTrx gagal dibaca: ${e.message}")
                AppErrorLog.lapor("UI", "onFakturPotongSelected", "Rincian nota asal $noTrx gagal dibaca: ${e.message}", e::class.simpleName)
                // On failure the return can still proceed, with quantity and price entered by
                // hand, so only a warning is shown.
                setState(state.copy(toastLevel = ToastLevel.Warning, message = "Rincian nota $noTrx gagal dibaca — qty & harga retur diisi manual"))
            }
        }
    }

    fun onLokasiChange(kode: String) {
        setState(state.copy(selectedLokasi = kode))
    }

    fun addItem() {
        val barang = state.selectedBarang ?: return
        // A line is merged only when item, second unit, variant and unit all match; any difference
        // adds a separate cart line.
        val existing = state.cartItems.find {
            it.kodeBarang == barang.kode && it.satuan2 == state.satuan2 &&
            it.varianId == state.selectedVarianId && it.unitId == state.selectedUnitId
        }
        if (existing != null) {
            // Quantities are stored in the base unit: 2 input units at konversi 12 add 24 to the
            // matching line, and the subtotal is recomputed from the stored base-unit price.
            val updatedQty = (existing.qty ?: 0.0) + state.inputQty * state.konversi
            val updated = existing.copy(qty = updatedQty, subtotal = updatedQty * (existing.harga ?: 0.0))
            setState(state.copy(cartItems = state.cartItems.map { if (it.id == existing.id) updated else it }))
        } else {
            val now = DateTimeUtils.currentDateTimeString
            val trxId = state.returHead.noTrx
            val namaBarang = buildString {
                append(barang.nama ?: "")
                if (!state.selectedVarianLabel.isNullOrBlank()) append(" (${state.selectedVarianLabel})")
                if (!state.selectedUnitLabel.isNullOrBlank()) append(" [${state.selectedUnitLabel}]")
            }
            val newItem = ReturBeliModel(
                id = UUID.randomUUID().toString(),
                noTrx = trxId,
                tanggal = now,
                item = state.cartItems.size + 1,
                kodeBarang = barang.kode,
                namaBarang = namaBarang,
                qty = state.inputQty * state.konversi,
                satuan = barang.satuan,
                harga = state.inputHarga / state.konversi,
                subtotal = state.inputHarga * state.inputQty,
                bkp = barang.bkp,
                lokasi = state.selectedLokasi.ifBlank { sessionManager.lokasi.ifBlank { "TK" } },
                konversi = state.konversi,
                varianId = state.selectedVarianId,
                unitId = state.selectedUnitId,
                unitNoDo = state.selectedUnitNoDo?.takeIf { it.isNotBlank() }?.let { "No.DO: $it" },
                satuan2 = state.satuan2,
                hppExPpn = hitungHppByTipePpn(state.inputHarga, state.inputTipePpn, state.ppnRate) / state.konversi
            )
            setState(state.copy(cartItems = state.cartItems + newItem))
        }
        // Input is reset only after the cart is updated, and payment fields are recalculated from
        // the new cart.
        resetInput()
        refreshPaymentFields()
        updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
    }
}
