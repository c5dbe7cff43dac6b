/*
 * Action that, when invoked, writes its warranty into the shared klaim target state, which
 * composition can observe.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.WarrantyEntity

internal class SetKlaimTargetAction(private val w:WarrantyEntity,private val klaimTargetState: MutableState<WarrantyEntity?>) : () -> Unit by { klaimTargetState.value = w }
