/*
 * Builds a callback that calls openEdit on the view model for one given mekanik.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

internal fun mekanikOpenEditAction(viewModel: MekanikViewModel, m: MekanikEntity): () -> Unit =
    { viewModel.openEdit(m) }
