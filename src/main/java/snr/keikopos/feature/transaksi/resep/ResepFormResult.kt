/*
 * Carries a submitted prescription form: its number, optional doctor and patient fields, iteration
 * counts, and the detail entities.
 */
package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepDetailEntity

data class ResepFormResult(
    val noResep      : String,
    val namaDokter   : String?,
    val sipDokter    : String?,
    val namaPasien   : String?,
    val umurPasien   : String?,
    val iter         : Int,
    val maxIter      : Int,
    val details      : List<ResepDetailEntity>
)
