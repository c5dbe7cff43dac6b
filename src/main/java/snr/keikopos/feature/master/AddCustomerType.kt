/*
 * Adds a new customer type and updates the UI state for types and per-type prices. The entity is
 * upserted, then the active list is reloaded from the database. A price entry keyed by the trimmed
 * name is seeded from the item's price. The dialog is then cleared and closed and a snackbar
 * confirms. Any exception is printed and shown in a snackbar instead.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.models.BarangModel

internal suspend fun addCustomerType(
    snackbarHostState: SnackbarHostState,
    newTypeName: MutableState<String>,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    showAdditionalPrices: MutableState<Boolean>,
    additionalPrices: MutableState<Map<String, Double>>,
    barang: MutableState<BarangModel>,
    showAddTypeDialog: MutableState<Boolean>
) {
    try {
        val db = DatabaseHelper.database
        
        // sortOrder is one above the current maximum, or 1 when the list is empty; orders 1, 2, 5
        // give 6.
        val newType = CustomerTypeEntity(
            id = UUID.randomUUID().toString(),
            nama = newTypeName.value.trim(),
            0,
            sortOrder = (customerTypes.value.maxOfOrNull { it.sortOrder } ?: 0) + 1,
            isActive = 1,
            createdAt = System.currentTimeMillis(),
            isDeleted = 0,
            isSynced = 0
        )
        
        db.customerTypeDao().upsert(newType)
        customerTypes.value = db.customerTypeDao().selectAllActive()
        
        // Add default price for the new customer type
        showAdditionalPrices.value = true
        // Keyed by name, so an existing entry with the same trimmed name is overwritten; a null
        // harga seeds 0.0.
        additionalPrices.value = additionalPrices.value + (newTypeName.value.trim() to (barang.value.harga ?: 0.0))
        
        newTypeName.value = ""
        showAddTypeDialog.value = false
        
        snackbarHostState.showSnackbar("Tipe '${newType.nama}' berhasil ditambahkan")
        
    } catch (e: Exception) {
        println("Error adding customer type: ${e.message}")
        snackbarHostState.showSnackbar("Gagal menambah tipe: ${e.message}")
    }
}
