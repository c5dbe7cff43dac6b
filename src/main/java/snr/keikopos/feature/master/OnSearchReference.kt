/*
 * Wraps the view model's onSearch call as a callback that takes the query string.
 */
package snr.keikopos.feature.master

class OnSearchReference(private val viewModel: DeviceViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearch(query)
    }
}
