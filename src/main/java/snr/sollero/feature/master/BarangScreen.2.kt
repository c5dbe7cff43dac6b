package snr.sollero.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.sollero.global.CustomInput

private fun onFarmasiIndikasiChange(farmasiIndikasi: MutableState<String>, text: String) {
    farmasiIndikasi.value = text
}

private fun onFarmasiKomposisiChange(farmasiKomposisi: MutableState<String>, text: String) {
    farmasiKomposisi.value = text
}

private fun onFarmasiDosisChange(farmasiDosis: MutableState<String>, text: String) {
    farmasiDosis.value = text
}

private fun onFarmasiAturanPakaiChange(farmasiAturanPakai: MutableState<String>, text: String) {
    farmasiAturanPakai.value = text
}

// Toggles the kemasan menu; the requested state is ignored.
private fun onKemasanExpandedChange(kemasanExpanded: MutableState<Boolean>, expanded: Boolean) {
    kemasanExpanded.value = !isKemasanExpanded(kemasanExpanded)
}

// Read-only kemasan (packaging) field with a dropdown of the available options.
@Composable
private fun ExposedDropdownMenuBoxScope.KemasanDropdown(
    kemasanOptions: List<String>,
    kemasanLabels: List<String>,
    farmasiKemasan: MutableState<String?>,
    kemasanExpanded: MutableState<Boolean>,
) {
    // Pairs options and labels by index and shows the label of the first option equal to the
    // stored value; a null or unmatched value shows the placeholder.
    val selectedKemasanDisplay =
        kemasanOptions.zip(kemasanLabels)
            .firstOrNull { (value, _) -> value == farmasiKemasanValue(farmasiKemasan) }
            ?.second ?: "— Pilih —"
    // The field is read-only and anchored as not editable, so tapping it opens the menu instead of
    // a keyboard, and the empty change handler never receives typed text.
    CustomInput(
        value = selectedKemasanDisplay,
        onValueChange = {},
        label = "Kemasan",
        readOnly = true,
        modifier =
            Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        trailingIconContent = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = isKemasanExpanded(kemasanExpanded))
        },
        helperText = "Jenis kemasan obat",
    )
    // Every way out of the menu, including a selection, sets the expanded state back to false.
    ExposedDropdownMenu(
        expanded = isKemasanExpanded(kemasanExpanded),
        onDismissRequest = { setKemasanExpanded(kemasanExpanded, false) },
    ) {
        // Clears the selected kemasan.
        DropdownMenuItem(
            text = { },
            onClick = {
                setFarmasiKemasan(farmasiKemasan = farmasiKemasan, value = null)
                setKemasanExpanded(kemasanExpanded, false)
            },
        )
        // zip stops at the shorter list, so an option without a label, or a label without an
        // option, is left out of the menu.
        kemasanOptions.zip(kemasanLabels).forEach { (value, label) ->
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    setFarmasiKemasan(farmasiKemasan, value)
                    setKemasanExpanded(kemasanExpanded, false)
                },
            )
        }
    }
}

private fun onFarmasiNoRegBpomChange(farmasiNoRegBpom: MutableState<String>, text: String) {
    farmasiNoRegBpom.value = text
}

/**
 * Stored exactly as typed, with no trimming or number parsing.
 */
private fun onFarmasiHetChange(farmasiHet: MutableState<String>, text: String) {
    farmasiHet.value = text
}
