/*
 * Orders customers by their nama values using compareValues, which places a null before any
 * non-null value.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.CustomerModel

internal class CustomerNameComparator1 : Comparator<CustomerModel> {
    override fun compare(a: CustomerModel, b: CustomerModel): Int = compareValues(a.nama, b.nama)
}
