/*
 * Immutable form data pairing a JenisPajak with plain-text fields; even jumlah and tanggal are
 * held as unparsed strings.
 */
package snr.keikopos.feature.akuntansi.pajak

import snr.keikopos.feature.laporan.pajak.JenisPajak

data class FormSetor(
    val jenis: JenisPajak,
    val jumlah: String,
    val tanggal: String,
    val akunKode: String,
    val akunNama: String,
    val kasBank: String,
    val ntpn: String,
    val catatan: String
)
