/*
 * Holds import toggles, all enabled by default, plus a variant label defaulting to "Tipe".
 */
package snr.keikopos.feature.tools

data class ImportOptions(
    val autoKode: Boolean = true,
    val autoTambahJenis: Boolean = true,
    val autoGabungVarian: Boolean = true,
    val autoTambahSupplier: Boolean = true,
    val autoTambahCustomerType: Boolean = true,
    val varianName: String = "Tipe"
)
