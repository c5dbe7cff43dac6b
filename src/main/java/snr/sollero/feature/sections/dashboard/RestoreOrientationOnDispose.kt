/*
 * Wraps restoreOrientation as a DisposableEffectResult, so the call runs when Compose disposes the
 * effect.
 */
package snr.sollero.feature.sections.dashboard

import androidx.compose.runtime.DisposableEffectResult
import snr.sollero.restoreOrientation

private class RestoreOrientationOnDispose : DisposableEffectResult {
    override fun dispose() = restoreOrientation()
}
