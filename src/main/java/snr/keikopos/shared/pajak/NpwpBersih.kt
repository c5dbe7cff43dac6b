package snr.keikopos.shared.pajak

/** NPWP tanpa titik/strip (15 digit, atau 16 digit Coretax); kosong = "-". */
fun String?.npwpBersih(): String = this?.filter { it.isDigit() }?.ifBlank { null } ?: "-"
