@file:JvmName("StateUnduhanUpdateKt")

package snr.keikopos

import androidx.compose.runtime.Composable
import snr.keikopos.global.FaseUnduhan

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

/** Satu potret state unduhan update, dibaca UI sekaligus. */
data class UpdateUnduhanSnapshot(
    val fase: FaseUnduhan,
    val persen: Int,
    val namaBerkas: String,
    val detailBerkas: String,
    val pesanGalat: String,
    val sedangRestart: Boolean,
)
