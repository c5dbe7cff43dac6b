/*
 * Immutable UI state for a processing run: progress and its message, processed and error counts,
 * error texts, an optional toast with its level, a date range, and the ConnectedAccountEntity list
 * in pemetaanHilang.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.global.ToastLevel

/**
 * Defaults describe an idle run; startDate and endDate each call todayDateStr() whenever an
 * instance is built without them.
 */
data class ProsesJurnalState(
    val isProcessing: Boolean = false,
    val isCompleted: Boolean = false,
    val progress: Float = 0f,
    val progressMessage: String = "",
    val processedCount: Int = 0,
    val errorCount: Int = 0,
    val errors: List<String> = emptyList(),
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val startDate: String = todayDateStr(),
    val endDate: String = todayDateStr(),
    val pemetaanHilang: List<ConnectedAccountEntity> = emptyList()
)
