/*
 * Orders suppliers in ascending order by their nama field, using compareValues.
 */
package snr.keikopos.feature.sections

import snr.keikopos.models.SupplierModel

private class SupplierNamaComparator : Comparator<SupplierModel> {
    override fun compare(a: SupplierModel, b: SupplierModel): Int = compareValues(a.nama, b.nama)
}
