/*
 * Describes one history column: its title, its weight, and whether it aligns right, which is off
 * by default.
 */
package snr.sollero.feature.produksi

private data class KolomRiwayat(
    val judul:     String,
    val bobot:     Float,
    val rataKanan: Boolean = false
)
