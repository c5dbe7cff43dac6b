package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toProperCase
import snr.keikopos.models.BiayaModel

@Composable
fun BiayaToastSnackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
    CustomToastSnackbar(data, toastLevel.value)
}

// Ignores text changes.
fun ignoreString(value: String) {
}

@Composable
fun HeaderDropdownIcon(headerExpanded: MutableState<Boolean>) {
    CustomIconButton(
        vector = Icons.Default.ArrowDropDown,
        onClick = { headerExpanded.value = true },
        contentDescription = "Tampilkan dropdown",
        tooltipText = "Tampilkan detail biaya"
    )
}

@Composable
fun ColumnScope.HeaderDropdownItems(biayaHeaders: MutableState<List<AkunHeaderEntity>>, focusKode: FocusRequester, selectedHeader: MutableState<AkunHeaderEntity?>, headerExpanded: MutableState<Boolean>, allAkun: MutableState<List<AkunEntity>>, kodeSuffix: MutableState<String>, biayaItem: MutableState<BiayaModel>) {
    biayaHeaders.value.forEach { header ->
        DropdownMenuItem(
            text = { Text("${header.id} - ${header.nama}", fontSize = 13.sp) },
            onClick = {
                selectedHeader.value = header
                headerExpanded.value = false
                val suffix = computeNextSuffix(allAkun, header.id)
                kodeSuffix.value = suffix
                biayaItem.value = biayaItem.value.copy(kode = "${header.id}$suffix")
                if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
            }
        )
    }
}

// Ignores text changes.
fun ignoreStringLater(value: String) {
}

fun KeyboardActionScope.onEnterKode(scope: CoroutineScope, focusNama: FocusRequester, enterKodeBiaya: suspend () -> Unit) {
    scope.launch {
        enterKodeBiaya()
    }
    // Focus moves to nama right away, without waiting for enterKodeBiaya to finish in the launched
    // coroutine.
    focusNama.requestFocus()
}

// Accepts only up to four digits as the kode suffix.
fun onKodeChanged(kodeSuffix: MutableState<String>, selectedHeader: MutableState<AkunHeaderEntity?>, biayaItem: MutableState<BiayaModel>, newValue: String) {
    // Input that is longer than four characters or has a non-digit is dropped and leaves the state
    // unchanged. An empty string is accepted.
    if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
        kodeSuffix.value = newValue
        // With no header selected the kode is just the suffix. With header 51 and input "0012" it
        // becomes "510012".
        val prefix = selectedHeader.value?.id?.toString() ?: ""
        biayaItem.value = biayaItem.value.copy(kode = prefix + newValue)
    }
}

fun KeyboardActionScope.onSaveBiaya(scope: CoroutineScope, saveBiaya: suspend () -> Unit) {
    scope.launch {
        saveBiaya()
    }
}

fun onNamaChanged(biayaItem: MutableState<BiayaModel>, value: String) {
    // The name is stored proper-cased on every change, not only on save.
    biayaItem.value = biayaItem.value.copy(nama = toProperCase(value))
}

fun resetBiayaForm(focusKode: FocusRequester, isEdit: MutableState<Boolean>, idBiayaForm: MutableState<String?>, biayaItem: MutableState<BiayaModel>, selectedHeader: MutableState<AkunHeaderEntity?>, allAkun: MutableState<List<AkunEntity>>, kodeSuffix: MutableState<String>) {
    isEdit.value = false
    idBiayaForm.value = null
    biayaItem.value = BiayaModel("", "")
    // Only recomputes the suffix when a header is still selected, so without one kodeSuffix keeps
    // its previous value while the kode is cleared.
    selectedHeader.value?.let {
        kodeSuffix.value = computeNextSuffix(allAkun, it.id)
    }
    if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
}
