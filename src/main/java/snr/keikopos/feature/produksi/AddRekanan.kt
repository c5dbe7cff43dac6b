/*
 * Saves a new RekananEntity from the add-form text states, then reloads the list, selects the new
 * row, sets the text field, hides the form and clears its inputs. An exception at any step is
 * printed and skips the steps after it, so a failed save leaves the form open with its input kept.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity

suspend fun addRekanan(
    newRekananNama: MutableState<String>,
    newRekananJenisProses: MutableState<String>,
    newRekananAlamat: MutableState<String>,
    newRekananTelepon: MutableState<String>,
    rekananList: MutableState<List<RekananEntity>>,
    selectedRekananId: MutableState<String>,
    rekananTfv: MutableState<TextFieldValue>,
    showAddRekanan: MutableState<Boolean>
) {
    try {
        val newId = UUID.randomUUID().toString()
        val nm = newRekananNama.value.trim()
        // Blank optional fields become null, not empty strings.
        val jp = newRekananJenisProses.value.trim().takeIf { it.isNotBlank() }
        val alm = newRekananAlamat.value.trim().takeIf { it.isNotBlank() }
        val tlp = newRekananTelepon.value.trim().takeIf { it.isNotBlank() }

        val newRekanan = RekananEntity(
            id = newId,
            nama = nm,
            alamat = alm,
            telepon = tlp,
            jenisProses = jp,
            createdAt = System.currentTimeMillis()
        )
        DatabaseHelper.database.rekananDao().upsert(newRekanan)

        // Reloaded after the upsert so the list already holds the new row when it is selected.
        rekananList.value = DatabaseHelper.database.rekananDao().selectAllList()
        selectedRekananId.value = newId
        // Nama "A" with jenisProses "B" gives "A (B)"; a null or blank jenisProses gives just "A".
        val jenisSuffix = if (!newRekanan.jenisProses.isNullOrBlank()) " (${newRekanan.jenisProses})" else ""
        rekananTfv.value = TextFieldValue(newRekanan.nama + jenisSuffix)
        showAddRekanan.value = false
        newRekananNama.value = ""
        newRekananJenisProses.value = ""
        newRekananAlamat.value = ""
        newRekananTelepon.value = ""
    } catch (e: Exception) {
        println("Error tambah rekanan: ${e.message}")
    }
}
