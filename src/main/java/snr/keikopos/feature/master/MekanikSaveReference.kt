/*
 * Wraps the view model's save as a no-argument callback for UI wiring.
 */
package snr.keikopos.feature.master

internal fun mekanikSaveReference(viewModel: MekanikViewModel): () -> Unit = viewModel::save
