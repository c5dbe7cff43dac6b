/*
 * Loads active customer types into state and, when editing an existing item, fills its per-type
 * price map. Types are kept only if active and not deleted, sorted by sortOrder then name, and
 * converted to entities. In edit mode with a non-empty code, the item's non-deleted prices are
 * re-keyed from type id to type name. For "F&B" the stored image blob is also loaded. Errors are
 * only printed, so state already set stays.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.BarangRepository

internal suspend fun loadCustomerPrices(
    barangRepo: BarangRepository,
    currentTipeUsaha: String,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    isEdit: MutableState<Boolean>,
    barang: MutableState<BarangModel>,
    editGambarBlob: MutableState<ByteArray?>,
    additionalPrices: MutableState<Map<String, Double>>
) {
    try {
        val types = barangRepo.getCustomerTypeAfter(0L)
            .filter { it.isDeleted == 0 && it.isActive == 1 }
            .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
            .map { type -> type.toEntity() }

        customerTypes.value = types
        val db = DatabaseHelper.database

        if (isEdit.value && barang.value.kode.isNotEmpty()) {
            val allBarangHarga = barangRepo.getBarangHargaCustomerAfter(0L)

            val prices = allBarangHarga.filter {
                it.isDeleted == 0 && it.kodeBarang == barang.value.kode
            }

            if (currentTipeUsaha == "F&B") {
                val br = db.barangRestoranDao().selectByKodeBarang(barang.value.kode)
                // A missing restaurant row clears the blob to null.
                editGambarBlob.value = br?.blob
            }

            // Map customer type ID to name for easier lookup
            val customerTypeMap = customerTypes.value.associateBy({ it.id }, { it.nama })

            // An id with no matching active type keeps the raw id as its key; prices mapping to
            // the same name keep the last one.
            additionalPrices.value = prices.associate {
                val customerTypeName = customerTypeMap[it.customerTypeId] ?: it.customerTypeId
                customerTypeName to it.harga
            }
        }
    } catch (e: Exception) {
        println("Error loading customer prices: ${e.message}")
    }
}
