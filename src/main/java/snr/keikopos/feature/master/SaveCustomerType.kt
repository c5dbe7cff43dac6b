/*
 * Builds a customer type from the form fields and passes it to the DAO's upsert. It then closes
 * the form, clears the edited item, calls loadData and shows a snackbar. Whether editItem is null
 * decides between creating and editing.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity

internal suspend fun saveCustomerType(
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    editItem: MutableState<CustomerTypeEntity?>,
    formNama: MutableState<String>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>,
) {
    val dao = db.customerTypeDao()
    // When editing, the existing id is kept so the upsert targets that row; otherwise a random
    // UUID string gives a new id.
    val id = editItem.value?.id ?: UUID.randomUUID().toString()
    dao.upsert(
        CustomerTypeEntity(
            id = id,
            nama = formNama.value.trim(),
            isDefault = editItem.value?.isDefault ?: 0,
            sortOrder = formSortOrder.value.toIntOrNull() ?: 0,
            isActive = editItem.value?.isActive ?: 1,
            createdAt = System.currentTimeMillis(),
            0,
            0,
        )
    )
    // The form state is reset before showSnackbar, which suspends until the snackbar is dismissed.
    showForm.value = false
    editItem.value = null
    loadData(scope, db, types)
    snackbarHostState.showSnackbar("Tipe berhasil disimpan")
}
