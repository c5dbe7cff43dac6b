/*
 * Forwards each search query string to the view model's onSearch through delegation.
 */
package snr.keikopos.feature.master

internal class SearchQueryHandler(viewModel: WarrantyViewModel) : (String) -> Unit by viewModel::onSearch
