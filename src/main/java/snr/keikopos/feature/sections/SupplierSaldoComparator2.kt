package snr.keikopos.feature.sections

import snr.keikopos.models.SupplierModel

/**
 * Orders suppliers by saldo ascending; compareValues sorts null saldo first.
 */
private class SupplierSaldoComparator2 : Comparator<SupplierModel> {
    override fun compare(a: SupplierModel, b: SupplierModel): Int = compareValues(a.saldo, b.saldo)
}
