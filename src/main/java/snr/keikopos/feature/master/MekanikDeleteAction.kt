package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.MekanikEntity

// Marks the mekanik as the pending delete target
internal fun mekanikDeleteAction(m: MekanikEntity, deleteTarget: MutableState<MekanikEntity?>): () -> Unit =
    { deleteTarget.value = m }
