/*
 * Immutable pair of kunci and label strings; data class equality compares both fields.
 */
package snr.keikopos.feature.transaksi.penggajian

data class TabKaryawan(val kunci: String, val label: String)
