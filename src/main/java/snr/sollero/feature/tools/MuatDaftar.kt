/*
 * Calls muat with whatever cutoff holds now, null included, and returns its result.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private suspend fun muatDaftar(
    muat: suspend (String?) -> Any?,
    cutoff: MutableState<String?>
): Any? = muat(cutoff.value)
