/*
 * Waits one second and decrements the counter once per call, so callers must loop.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun tungguDetikCountdown(tungguDetik: MutableState<Int>) {
    // At zero or below, the call returns at once without waiting.
    if (tungguDetik.value > 0) {
        delay(1000); tungguDetik.value--
    }
}
