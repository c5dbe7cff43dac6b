@file:JvmName("StateUnduhanUpdateKt")

package snr.sollero

import androidx.compose.runtime.Composable

/**
 * Baca seluruh state unduhan update sebagai satu snapshot untuk UI.
 */
@Composable
fun rememberUpdateUnduhan(): UpdateUnduhanSnapshot = UpdateUnduhanSnapshot(
    fase = StateUnduhanUpdate.fase.value,
    persen = StateUnduhanUpdate.persen.intValue,
    namaBerkas = StateUnduhanUpdate.namaBerkas.value,
    detailBerkas = StateUnduhanUpdate.detailBerkas.value,
    pesanGalat = StateUnduhanUpdate.pesanGalat.value,
    sedangRestart = StateUnduhanUpdate.sedangRestart.value,
)
