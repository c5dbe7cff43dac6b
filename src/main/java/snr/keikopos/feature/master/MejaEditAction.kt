/*
 * Loads one table record into the shared form states and opens the form in edit mode. saveMeja
 * later reads editItem to keep that record's id and status rather than creating a new row.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.MejaEntity

class MejaEditAction(
    private val meja: MejaEntity,
    private val editItem: MutableState<MejaEntity?>,
    private val formNomor: MutableState<String>,
    private val formNama: MutableState<String>,
    private val formKapasitas: MutableState<String>,
    private val formLokasi: MutableState<String>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editItem.value = meja
        formNomor.value = meja.nomor
        formNama.value = meja.nama
        // The form holds capacity as text, so a capacity of 6 becomes "6" here and is parsed back
        // on save.
        formKapasitas.value = meja.kapasitas.toString()
        formLokasi.value = meja.lokasi
        showForm.value = true
    }
}
