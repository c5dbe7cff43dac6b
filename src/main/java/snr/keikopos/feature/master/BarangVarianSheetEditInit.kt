/*
 * A callback that loads one variant into the shared edit form states and then opens the form. Null
 * text fields become empty strings, and editIdState receives the variant's id alongside its
 * values.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.BarangVarianEntity

internal class BarangVarianSheetEditInit(
    private val varian: BarangVarianEntity,
    private val editIdState: MutableState<String>,
    private val formAtribut1State: MutableState<String>,
    private val formNilai1State: MutableState<String>,
    private val formAtribut2State: MutableState<String>,
    private val formNilai2State: MutableState<String>,
    private val formBarcodeState: MutableState<String>,
    private val formHargaState: MutableState<String>,
    private val formStokState: MutableState<String>,
    private val showFormState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editIdState.value = varian.id
        formAtribut1State.value = varian.atribut1 ?: ""
        formNilai1State.value = varian.nilai1 ?: ""
        formAtribut2State.value = varian.atribut2 ?: ""
        formNilai2State.value = varian.nilai2 ?: ""
        formBarcodeState.value = varian.barcode ?: ""
        // Prices and stock are shown as whole numbers; zero or less leaves the field empty
        formHargaState.value = varian.harga?.let { if (it > 0.0) it.toLong().toString() else "" } ?: ""
        // toLong truncates toward zero, so a stock of 3.9 fills the field with "3".
        formStokState.value = if (varian.stok > 0.0) varian.stok.toLong().toString() else ""
        // This is set last, after every form field already holds this variant's values.
        showFormState.value = true
    }
}
