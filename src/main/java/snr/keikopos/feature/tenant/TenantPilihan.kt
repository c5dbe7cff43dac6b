package snr.keikopos.feature.tenant

/**
 * Baris "tenant di perangkat ini" di dialog pilih tenant. "Ada data" = tenant ini punya data
 * di perangkat (>0 byte).
 */
data class TenantPilihan(
    val email: String,
    val nama: String,
    val aktif: Boolean,
    val punyaSesi: Boolean,
    val ukuranByte: Long = 0,
) {
    /**
     * Zero or a negative ukuranByte counts as having no data, e.g. 0 gives false.
     */
    val adaData: Boolean get() = ukuranByte > 0
}
