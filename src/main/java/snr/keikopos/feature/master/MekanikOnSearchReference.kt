/*
 * Wraps the view model's onSearch as a callback that takes a string.
 */
package snr.keikopos.feature.master

internal fun mekanikOnSearchReference(viewModel: MekanikViewModel): (String) -> Unit = viewModel::onSearch
