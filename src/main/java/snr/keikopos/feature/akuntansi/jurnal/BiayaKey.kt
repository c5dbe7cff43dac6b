/*
 * Data class pairing akun and bankKode with value-based equals and hashCode.
 */
package snr.keikopos.feature.akuntansi.jurnal

data class BiayaKey(val akun: String, val bankKode: String)
