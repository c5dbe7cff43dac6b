package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.models.v_BarangModel

class ReturJualViewModel {
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onBarangSelected(barang: v_BarangModel) {
        state = state.copy(
            dialogBarangVisible = false,
        )
        this.checkBarang(barang.kode)
    }

    fun selectVarian(varian: BarangVarianEntity) {
        val label = buildString {
            append(varian.nilai1 ?: "")
            if (varian.nilai2 != null) append(" / ${varian.nilai2}")
        }
        state = state.copy(
            selectedVarianId = varian.id,
            selectedVarianLabel = label,
            dialogVarianVisible = false,
            focusTarget = if (state.listMultiPrice.isNotEmpty()) {
                ReturJualState.FocusTarget.Satuan
            } else {
                ReturJualState.FocusTarget.Qty
            },
        )
    }

    fun dismissVarian() {
        state = state.copy(
            dialogVarianVisible = false,
            listVarianBarang = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = "",
        )
    }

    fun selectUnit(unit: BarangUnitEntity) {
        // A matching line from the original invoice takes precedence over the unit's own conversion, price and qty.
        val asal = state.barisNotaAsal.untukUnit(unit)

        // A missing or non-positive conversion becomes 1.0 so the price multiply and qty divide
        // stay defined.
        val faktor = asal?.konversi?.takeIf { it > 0.0 } ?: 1.0
        // The original invoice price is per base unit, so it is scaled by the conversion, e.g.
        // 1500 × 12 = 18000.
        val hargaBaru = asal?.harga?.takeIf { it > 0.0 }?.let { it * faktor }
            ?: unit.harga
            ?: state.selectedBarang?.harga
            ?: 0.0

        // The original line's qty is in its own unit, so dividing by the conversion gives qty in
        // the chosen unit, e.g. qty 24 at conversion 12 gives 2; zero or negative falls back to 1.
        val qtyBaru = asal?.qty
            ?.let { it / faktor }
            ?.takeIf { it > 0.0 }
            ?: 1.0

        state = state.copy(
            dialogUnitNotaVisible = false,
            listUnitNota = emptyList(),
            kodeUnit = unit.id,
            satuan2 = asal?.satuan2?.takeIf { it.isNotBlank() } ?: state.satuan2,
            selectedVarianId = asal?.varianId ?: state.selectedVarianId,
            selectedVarianLabel = asal?.namaBarang?.takeIf { asal.varianId != null }
                ?: state.selectedVarianLabel,
            namaUnit = unit.nama ?: unit.barcode ?: "",
            qtyKonversiInputBarang = faktor,
            hargaInputBarang = hargaBaru,
            qtyInputBarang = qtyBaru,
        )
        state = state.copy(
            focusTarget = ReturJualState.FocusTarget.Qty,
        )
    }

    fun dismissUnit() {
        state = state.copy(
            dialogUnitNotaVisible = false,
            listUnitNota = emptyList(),
            kodeUnit = null,
            namaUnit = "",
        )
    }

    fun onSatuanChange(satuan: String) {
        val barang = state.selectedBarang ?: return
        if (satuan == barang.satuan) {
            state = state.copy(
                satuan2 = satuan,
                qtyKonversiInputBarang = 1.0,
                hargaInputBarang = barang.harga ?: 0.0,
            )
        } else {
            // A unit that is neither the base unit nor in the multi-price list leaves the state
            // unchanged.
            val mp = state.listMultiPrice.find { it.satuan == satuan } ?: return
            val konversi = mp.qty ?: 1.0
            state = state.copy(
                satuan2 = satuan,
                qtyKonversiInputBarang = konversi,
                hargaInputBarang = (barang.harga ?: 0.0) * konversi,
            )
        }
    }

    fun onQtyChange(value: Double) {
        state = state.copy(qtyInputBarang = value)
    }

    fun onHargaChange(value: Double) {
        state = state.copy(hargaInputBarang = value)
    }

    fun onCustomerChange(kode: String) {
        // An unknown code is still accepted: the header keeps the raw code, the name is looked up
        // in the background, and reference/allocation data is cleared just as for a known
        // customer.
        val cust = (state.listCustomer.find { it.kode == kode } ?: run {
            state = state.copy(
                returHead = state.returHead.copy(customer = kode),
                listHeadBelumLunas = emptyList(),
                selectedRefNotaPotongNota = null,
                allocations = emptyList(),
            )
            scope.launch {
                val nama = customerRepository.getCustomerByKode(kode)?.nama
                // The customer is re-checked because another selection may have replaced it while
                // the lookup ran; a late result must not overwrite the newer customer's name.
                if (!nama.isNullOrBlank() && state.returHead.customer == kode)
                    state = state.copy(returHead = state.returHead.copy(namaCustomer = nama))
                else if (state.returHead.namaCustomer.isNullOrBlank() || state.returHead.namaCustomer == "RESERVED")
                    state = state.copy(returHead = state.returHead.copy(namaCustomer = kode))
            }
            this.muatFakturBelumLunas()
            return
        })
        state = state.copy(returHead = state.returHead.copy(customer = kode, namaCustomer = cust.nama), listHeadBelumLunas = emptyList(), selectedRefNotaPotongNota = null, allocations = emptyList())
        this.muatFakturBelumLunas()
    }

    fun muatFakturBelumLunas() {
        val kode = state.returHead.customer
        // Code "000" is treated like no customer: no unpaid invoices are loaded.
        if (kode.isNullOrBlank() || kode == "000") {
            state = state.copy(
                isLoadingPotongNota = false,
                listHeadBelumLunas = emptyList(),
            )
            return
        }
        state = state.copy(isLoadingPotongNota = true)
        // Full invoice data is only fetched when the payment method is "potong_nota".
        val takeFull = state.metodeBayar == "potong_nota"
        scope.launch {
            muatFaktur(takeFull, kode)
        }
    }

}
