package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.models.CustomerModel

private class CustomerPiutangSisaComparator2(
    private val piutangSisaMap: MutableState<Map<String, Double>>
) : Comparator<CustomerModel> {
    /**
     * Uses the remaining piutang from the map when present, else saldo. Example: a map value of
     * 50.0 outranks a saldo of 80.0.
     */
    override fun compare(a: CustomerModel, b: CustomerModel): Int {
        val sa = piutangSisaMap.value[a.kode] ?: a.saldo
        val sb = piutangSisaMap.value[b.kode] ?: b.saldo
        return compareValues(sa, sb)
    }
}
