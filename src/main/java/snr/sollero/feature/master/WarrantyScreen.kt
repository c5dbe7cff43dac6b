/*
 * Renders the warranty entry form inside a column. Every value shown comes from a WarrantyUiState,
 * and every edit goes straight to a WarrantyViewModel method, so the composable keeps no state of
 * its own. The isWide flag picks between paired fields in weighted rows and a single stacked
 * column. The caller supplies the FocusRequester that links the spare-part dropdown to the
 * warranty-period input. The buttons read state.isSaving to block a repeat cancel and to show
 * loading on save.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomDateInput
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomInput
import snr.sollero.global.CustomOutlinedButton

// Form content shown inside the warranty sheet: spare part, warranty period,
// status and date fields, followed by the cancel and save buttons.
@Composable
private fun ColumnScope.WarrantyFormContent(
    state : WarrantyUiState,
    viewModel : WarrantyViewModel,
    isWide : Boolean,
    focusLama : FocusRequester,
){
    // Each label is "kode - nama", with nama blank when it is null. For example, kode B01 with no
    // nama gives "B01 - ".
    val barangLabels = state.barangs.map { "${it.kode} - ${it.nama ?: ""}" }
    val barangValues = state.barangs.map { it.kode }
    // Maps a label back to its kode. If two parts produce the same label, toMap keeps the later
    // one.
    val barangMap = barangLabels.zip(barangValues).toMap()
    // The shown value is found by reverse lookup: the first label whose kode equals
    // state.kodeBarang. It is an empty string when nothing matches, such as before parts load. A
    // picked label unknown to the map sets kodeBarang to an empty string. Clicking the dropdown
    // requests focus on the period input.
    CustomExposedDropdown(
        value            = barangLabels.firstOrNull { barangMap[it] == state.kodeBarang } ?: "",
        label            = "Barang *",
        options          = barangLabels,
        onValueChange    = { selected ->
            viewModel.setKodeBarang(barangMap[selected] ?: "")
        },
        onClick = { focusLama.requestFocus() },
        placeholder = "Spare part yang diberi garansi",
        hitungIconValues = barangValues
    )
    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

    // Lama garansi + Status: side by side on wide screens
    if (isWide) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) splits the row evenly with the status dropdown. The Done key calls
            // onLamaGaransiDone. The number keyboard is only a hint, because the value stays a
            // string.
            CustomInput(
                value           = state.lamaGaransi,
                onValueChange   = { viewModel.setLamaGaransi(it) },
                placeholder           = "Lama Garansi (hari) *",
                modifier        = Modifier.weight(1f).focusRequester(focusLama),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions     = KeyboardActions(
                    onDone = { viewModel.onLamaGaransiDone() }
                ),
                helperText = "Lama garansi — tgl selesai dihitung otomatis"
            )
            // Status is limited to three fixed options, and the chosen text is passed to setStatus
            // as is.
            CustomExposedDropdown(
                value         = state.status,
                label         = "Status",
                options       = listOf("AKTIF", "KADALUARSA", "KLAIM"),
                onValueChange = { viewModel.setStatus(it) },
                modifier      = Modifier.weight(1f),
                placeholder = "AKTIF / KADALUARSA / KLAIM"
            )
        }
    } else {
        // Same field as the wide branch but at full width without weight. Changes to one branch
        // must be mirrored in the other.
        CustomInput(
            value           = state.lamaGaransi,
            onValueChange   = { viewModel.setLamaGaransi(it) },
            placeholder           = "Lama Garansi (hari) *",
            modifier = Modifier.focusRequester(focusLama),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions     = KeyboardActions(
                onDone = { viewModel.onLamaGaransiDone() }
            ),
            helperText = "Lama garansi — tgl selesai dihitung otomatis"
        )
    }
    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

    // The wide layout pairs the start and end dates in one row.
    if (isWide) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            CustomDateInput(
                label      = "Tanggal Mulai",
                value      = state.tglMulai,
                onValueChange =  { viewModel.setTglMulai(it) },
                modifier      = Modifier.weight(1f)
            )
            // The end date goes to onTglSelesaiChange rather than a set-style setter. It shows
            // whatever state.tglSelesai holds.
            CustomDateInput(
                label      = "Tanggal Selesai (otomatis)",
                value      = state.tglSelesai,
                onValueChange =  { viewModel.onTglSelesaiChange(it)  },
                modifier      = Modifier.weight(1f)

            )
        }
    } else {
        CustomDateInput(
            label = "Tanggal Mulai",
            value = state.tglMulai,
            onValueChange = { viewModel.setTglMulai(it) },
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        CustomDateInput(
            label = "Tanggal Selesai (otomatis)",
            value = state.tglSelesai,
            onValueChange = { viewModel.onTglSelesaiChange(it) }
        )
        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // In the narrow layout, status comes last, below both dates, instead of beside the period
        // field.
        CustomExposedDropdown(
            value         = state.status,
            label         = "Status",
            options       = listOf("AKTIF", "KADALUARSA", "KLAIM"),
            onValueChange = { viewModel.setStatus(it) },
            placeholder = "AKTIF / KADALUARSA / KLAIM"
        )

    }

    // Error
    state.error?.let {
        // This block appears only when state.error is non-null.
        Spacer(Modifier.height(10.dp))
        Text(text = it, color = MaterialTheme.colorScheme.error)
    }
    Spacer(modifier = Modifier.height(20.dp))

    // Buttons
    Row(
        modifier            = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment   = Alignment.Top
    ) {
        // Cancel is disabled while saving, so reset cannot run during a save in progress.
        CustomOutlinedButton (
            text="Batal",
            onClick=viewModel::reset,
            modifier=Modifier.weight(1f),
            enabled=!state.isSaving
        )

        // A weight of 2f against 1f makes save twice as wide as cancel. isLoading follows
        // state.isSaving.
        CustomButton (
            text="Simpan",
            onClick=viewModel::simpan,
            modifier=Modifier.weight(2f),
            isLoading=state.isSaving
        )

    }


}
