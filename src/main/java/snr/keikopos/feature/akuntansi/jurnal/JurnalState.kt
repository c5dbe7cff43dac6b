/*
 * An immutable snapshot of the journal screen state: loaded heads, a total count, search text, a
 * loading flag, and an optional message with its toast level.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel

data class JurnalState(
    val items: List<JurnalHeadEntity> = emptyList(),
    val totalCount: Int = 0,
    val searchQuery: String = "",
    val isLoading: Boolean = false,
    val message: String? = null,
    val messageLevel: ToastLevel = ToastLevel.Success
)
