/*
 * Passes the current selection set, as a list in set iteration order, to terapkan and returns its
 * string.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private suspend fun jalankanPesan(
    terapkan: suspend (List<String>) -> String,
    terpilih: MutableState<Set<String>>
): String = terapkan(terpilih.value.toList())
