package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import snr.keikopos.shared.repository.SyncProgress

/**
 * Kolektor progres sinkron: menyimpan tiap progres yang diterima ke state currentProgress.
 */
private class SyncProgressCollector(
    private val currentProgress: MutableState<SyncProgress?>,
) : FlowCollector<SyncProgress> {
    /**
     * Only the latest progress is kept; each emit overwrites the previous value.
     */
    override suspend fun emit(value: SyncProgress) {
        currentProgress.value = value
    }
}
