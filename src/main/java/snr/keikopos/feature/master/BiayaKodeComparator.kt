/*
 * Orders BiayaModel items by kode without regard to letter case, comparing lowercase copies in
 * natural string order.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.BiayaModel

class BiayaKodeComparator : Comparator<BiayaModel> {
    override fun compare(a: BiayaModel, b: BiayaModel): Int =
        compareValues(a.kode.lowercase(), b.kode.lowercase())
}
