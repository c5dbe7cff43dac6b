/*
 * Deletes the given customer type by id and closes the delete dialog by clearing its state. It
 * then hands scope, db and types to loadData and shows a confirmation snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.deleteById
import snr.keikopos.db.entities.CustomerTypeEntity

internal suspend fun deleteCustomerType(
    db: KeikoDatabase,
    type: CustomerTypeEntity,
    snackbarHostState: SnackbarHostState,
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>,
) {
    db.customerTypeDao().deleteById(type.id)
    showDeleteDialog.value = null
    loadData(scope, db, types)
    // This runs last because showSnackbar suspends until the snackbar is dismissed, so any earlier
    // position would hold back the dialog close and the loadData call.
    snackbarHostState.showSnackbar("Tipe berhasil dihapus")
}
