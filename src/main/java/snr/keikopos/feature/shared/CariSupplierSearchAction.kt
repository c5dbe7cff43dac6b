/*
 * Stores a new supplier search term and moves paging back to page 1.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class CariSupplierSearchAction(
    private val searchTerm: MutableState<String>,
    private val currentPage: MutableIntState,
    ) : suspend (String) -> Unit {
    override suspend fun invoke(value: String) {
        searchTerm.value = value
        // Resetting here keeps a new term from starting on an earlier page number.
        currentPage.intValue = 1
    }
}
