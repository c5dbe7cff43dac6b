/*
 * Exposes the view model's save as a plain no-argument action through delegation.
 */
package snr.keikopos.feature.master

internal class SaveAction(viewModel: WarrantyViewModel) : () -> Unit by viewModel::save
