/*
 * Orders SupplierModel values by their nama field in ascending natural order, using compareValues.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.SupplierModel

private class NamaAscending : Comparator<SupplierModel> {
    override fun compare(a: SupplierModel, b: SupplierModel): Int = compareValues(a.nama, b.nama)
}
