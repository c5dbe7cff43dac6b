/*
 * Loads the names of active customer types into tipeOptions, falling back to a single STANDARD
 * option when the query throws.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun loadTipeOptions(tipeOptions: MutableState<List<String>>) {
    try {
        val types = DatabaseHelper.database.customerTypeDao().selectAllActive()
        tipeOptions.value = types.map { it.nama }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        tipeOptions.value = listOf("STANDARD")
    }
}
