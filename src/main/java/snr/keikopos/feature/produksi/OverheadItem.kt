/*
 * Holds one editable overhead cost row, and each new instance gets a fresh random UUID id.
 */
package snr.keikopos.feature.produksi

import java.util.UUID

data class OverheadItem(
    val id: String = UUID.randomUUID().toString(),
    var nama: String = "",
    var biaya: String = "",
    var kodeAkunBayar: String = "",   // akun yang dipakai bayar
    var metodeBayar: String = "KAS"
)
