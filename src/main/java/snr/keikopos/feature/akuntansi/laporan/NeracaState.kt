/*
 * Immutable state holding Neraca items, two totals, a loading flag, tanggal and an optional toast
 * message.
 */
package snr.keikopos.feature.akuntansi.laporan

import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.NeracaItem

/**
 * Defaults form an empty, idle state with zero totals.
 */
data class NeracaState(
    val items: List<NeracaItem> = emptyList(),
    val totalAktiva: Double = 0.0,
    val totalPassiva: Double = 0.0,
    val isLoading: Boolean = false,
    val tanggal: Long = 0L,
    val message: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success
)
