/*
 * Orders customers in ascending order by their nama field, using compareValues.
 */
package snr.keikopos.feature.sections

import snr.keikopos.models.CustomerModel

private class CustomerNamaComparator : Comparator<CustomerModel> {
    override fun compare(a: CustomerModel, b: CustomerModel): Int = compareValues(a.nama, b.nama)
}
