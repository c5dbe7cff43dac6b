package snr.keikopos.feature.master

import snr.keikopos.models.LokasiModel

// Orders by lowercased nama; a missing nama sorts as an empty string.
class LokasiNamaComparator <T> : Comparator<LokasiModel> {
    /**
     * Lowercasing before comparing keeps "bandung" and "Bandung" adjacent instead of splitting by
     * case; lowercase() uses the invariant locale.
     */
    override fun compare(a: LokasiModel, b: LokasiModel): Int = compareValues(a.nama?.lowercase() ?: "", b.nama?.lowercase() ?: "")
}
