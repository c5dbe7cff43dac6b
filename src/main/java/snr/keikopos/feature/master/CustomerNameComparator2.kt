/*
 * Compares two customers by nama only, so customers with equal nama compare as 0.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.CustomerModel

internal class CustomerNameComparator2 : Comparator<CustomerModel> {
    override fun compare(a: CustomerModel, b: CustomerModel): Int = compareValues(a.nama, b.nama)
}
