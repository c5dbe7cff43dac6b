package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

/**
 * Opens the edit form for the entry captured at construction, not the current selection.
 */
internal class OpenEditAction(private val viewModel: WarrantyViewModel,private val w:WarrantyEntity) : () -> Unit by { viewModel.openEdit(w) }
