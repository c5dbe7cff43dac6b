/*
 * Immutable UI state: the selected akun with its BukuBesarItem rows, all akun to pick from, a
 * from/to range, query text, a loading flag, and an optional message with its ToastLevel.
 */
package snr.keikopos.feature.akuntansi.laporan

import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.BukuBesarItem

data class BukuBesarState(
    val items: List<BukuBesarItem> = emptyList(),
    val akun: AkunEntity? = null,
    val allAkun: List<AkunEntity> = emptyList(),
    val isLoading: Boolean = false,
    val from: Long = 0,
    val to: Long = 0,
    val query: String = "",
    val message: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
)
