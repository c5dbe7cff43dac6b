/*
 * Groups four nullable text fields into one immutable value.
 */
package snr.keikopos.feature.transaksi.resep

data class SignaturaParsed(
    val frekuensi      : String?,
    val dosisPerMinum  : String?,
    val waktuMinum     : String?,
    val keteranganMinum: String?
)
