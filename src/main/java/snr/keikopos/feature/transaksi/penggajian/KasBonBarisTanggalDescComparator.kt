/*
 * Sorts KasBonBaris rows by the entity's tanggal text, newest first; a null tanggal sorts last.
 */
package snr.keikopos.feature.transaksi.penggajian

/** Tanggal terbaru dulu */
internal class KasBonBarisTanggalDescComparator : Comparator<KasBonBaris> {
    override fun compare(a: KasBonBaris, b: KasBonBaris): Int =
        compareValues(b.entity.tanggal ?: "", a.entity.tanggal ?: "")
}
