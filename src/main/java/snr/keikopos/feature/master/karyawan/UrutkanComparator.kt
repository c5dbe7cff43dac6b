/*
 * Sorts KaryawanEntity records by nama, ignoring case.
 */
package snr.keikopos.feature.master.karyawan

import java.util.Comparator
import kotlin.comparisons.compareValues
import snr.keikopos.db.entities.KaryawanEntity

class UrutkanComparator : Comparator<KaryawanEntity> {
    /**
     * Lowercasing first makes "ali" and "Ali" compare as 0, equal.
     */
    override fun compare(a: KaryawanEntity, b: KaryawanEntity): Int =
        compareValues(a.nama.lowercase(), b.nama.lowercase())
}
