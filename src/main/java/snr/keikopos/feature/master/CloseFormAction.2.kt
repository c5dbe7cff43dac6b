package snr.keikopos.feature.master

/**
 * Delegates to closeForm on the view model captured when this action was created.
 */
internal class CloseFormAction(viewModel: WarrantyViewModel) : () -> Unit by viewModel::closeForm
