/*
 * Runs the loader once with the cutoff's current value, even null, and returns its result.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private suspend fun jalankanMuat(
    muat: suspend (String?) -> Any?,
    cutoff: MutableState<String?>
): Any? = muat(cutoff.value)
