/*
 * Closed three-way result: Tunggal holds one AkunEntity, Ambigu holds only an Int count, and
 * Kosong holds nothing.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.AkunEntity

sealed interface HasilCocokAkun {
    data class Tunggal(val akun: AkunEntity) : HasilCocokAkun
    data class Ambigu(val jumlah: Int) : HasilCocokAkun
    data object Kosong : HasilCocokAkun
}
