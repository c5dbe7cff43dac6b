package snr.keikopos.feature.transaksi.returjual

import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.toBarisNotaAsalJual
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

class ReturJualViewModel(
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
) {

    private suspend fun muatSemuaNotaCustomer(kode: String): List<FakturPilihan> {
        val hariIni = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Candidate invoices cover the last 24 months up to today in the system time zone, newest
        // first.
        val awal = hariIni.minus(DatePeriod(months = 24)).toString()
        return sumberLaporan.jualHeads(awal, hariIni.toString())
            .filter { it.customer == kode && it.isDeleted == 0 }
            .map { h ->
                FakturPilihan(h.id, h.noTrx, h.tanggal, h.jTempo, h.namaCustomer ?: h.customer, h.total, h.sisaFaktur ?: 0.0)
            }
            .sortedByDescending { it.tanggal }
    }

    fun bukaPilihFaktur() { state = state.copy(tampilkanCariFaktur = true) }
    fun tutupPilihFaktur() { state = state.copy(tampilkanCariFaktur = false) }
    fun onFakturPotongSelected(faktur: FakturPilihan?) {
        state = state.copy(fakturPotong = faktur, barisNotaAsal = emptyList(), tampilkanCariFaktur = false)
        // A null or blank invoice only clears the previous selection and its rows; nothing is
        // loaded.
        val noTrx = faktur?.noTrx.orEmpty().trim()
        if (noTrx.isEmpty()) return

        scope.launch {
            try {
                val details = sumberLaporan.jualDetails(listOf(noTrx))
                val barisNota = details.toBarisNotaAsalJual()
                // The user may pick another invoice while this load is running; only apply rows if
                // the selection still matches, so a slow, stale response never overwrites the
                // current one.
                if (state.fakturPotong?.noTrx == noTrx) {
                    state = state.copy(barisNotaAsal = barisNota)
                }
            } catch (e: Exception) {
                println("[ReturJual] rincian nota asal $noTrx gagal dibaca: ${e.message}")
                AppErrorLog.lapor("UI", "onFakturPotongSelected",
                    "Rincian nota asal ${noTrx} gagal dibaca: ${e.message}", e::class.simpleName)
                state = state.copy(
                    errorMessage = "Rincian nota $noTrx gagal dibaca — qty & harga retur diisi manual",
                    errorToastLevel = ToastLevel.Warning
                )
            }
        }
    }

    fun onLokasiChange(kode: String) {
        state = state.copy(selectedLokasi = kode)
    }

    fun addItem() {
        val barang = state.selectedBarang ?: return
        // Lines merge only when item code, second unit, variant and unit all match; any difference
        // yields a separate cart line.
        val existing = state.cartItems.find {
            it.kodeBarang == barang.kode && it.satuan2 == state.satuan2 && it.varianId == state.selectedVarianId && it.unitId == state.selectedUnitId
        }
        if (existing != null) {
            // Quantity is stored in base units: input qty times conversion, e.g. 2 boxes at
            // konversi 12 adds 24 to the existing line.
            val newQty = (existing.qty ?: 0.0) + (state.inputQty * state.konversi)
            val updatedItem = existing.copy(
                qty = newQty,
                total = newQty * (existing.harga ?: 0.0),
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
            val namaBarang = buildString {
                append(barang.nama)
                if (state.selectedVarianLabel.isNotBlank()) append(" (${state.selectedVarianLabel})")
                if (state.selectedUnitLabel.isNotBlank()) append(" [${state.selectedUnitLabel}]")
            }
            val item = ReturJualModel(
                id = UUID.randomUUID().toString(),
                trx = trxId,
                modelId = modelId,
                noUrut = state.cartItems.size + 1,
                kodeBarang = barang.kode,
                namaBarang = namaBarang,
                qty = state.inputQty * state.konversi,
                satuan = barang.satuan,
                satuan2 = state.satuan2,
                harga = state.inputHarga / state.konversi,
                total = state.inputHarga * state.inputQty,
                hpp = (barang.hpp ?: 0.0) * state.inputQty * state.konversi,
                bkp = barang.bkp,
                lokasi = state.selectedLokasi.ifBlank { sessionManager.getLokasi().orEmpty().ifBlank { "TK" } },
                konversi = state.konversi,
                varianId = state.selectedVarianId,
                unitId = state.selectedUnitId
            )
            state = state.copy(cartItems = state.cartItems + item)
        }
        // Input is cleared and payment fields recomputed only after the cart changes; a missing
        // selected item returns earlier and skips all of it.
        resetInput()
        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

}
