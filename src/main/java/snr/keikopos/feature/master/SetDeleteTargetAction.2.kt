package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.WarrantyEntity

/**
 * Marks this entry as the delete target; observers of the state react to the change.
 */
internal class SetDeleteTargetAction(private val w:WarrantyEntity,private val deleteTargetState: MutableState<WarrantyEntity?>) : () -> Unit by { deleteTargetState.value = w }
