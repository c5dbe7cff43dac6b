/*
 * Immutable UI state: optional LabaRugiData, a loading flag, a from/to range starting at 0, and an
 * optional toast message.
 */
package snr.keikopos.feature.akuntansi.laporan

import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.LabaRugiData

data class LabaRugiState(
    val data: LabaRugiData? = null,
    val isLoading: Boolean = false,
    val from: Long = 0,
    val to: Long = 0,
    val message: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success
)
