/*
 * Wraps the view model's closeForm as a plain no-argument callback for UI wiring.
 */
package snr.keikopos.feature.master

internal fun mekanikCloseFormReference(viewModel: MekanikViewModel): () -> Unit = viewModel::closeForm
