/*
 * Renders the NAFZA record form as a sheet that holds no form state of its own. Every field value
 * arrives as a parameter, and every edit goes straight back through its matching on...Change
 * callback, so the caller owns the values, the error text and the saving flag. One width check
 * picks between paired fields in a Row and a single stacked column. The IME Next action moves
 * focus in a fixed chain: name, NIK, address, doctor, SIP, then the confirm button. Confirm and
 * cancel only forward to onConfirm and onClose.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonResponsiveSheet
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomInput
import snr.sollero.global.CustomOutlinedButton

/**
 * Modal pencatatan Wajib Obat NAFZA (SIPNAP).
 *
 * Transaksi yang mencakup obat Narkotika / Psikotropika wajib mencatat
 * identitas pasien, dokter penulis resep, dan asal resep sebelum disimpan.
 */
@Composable
fun SipnapFormModal(
    visible: Boolean,
    namaPasien: String,
    onNamaPasienChange: (String) -> Unit,
    nik: String,
    onNikChange: (String) -> Unit,
    alamat: String,
    onAlamatChange: (String) -> Unit,
    dokter: String,
    onDokterChange: (String) -> Unit,
    noSIP: String,
    onNoSipChange: (String) -> Unit,
    asalResep: String,
    onAsalResepChange: (String) -> Unit,
    asalResepOptions: List<String>,
    error: String?,
    narcoticNames: List<String>,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
    isSaving: Boolean = false
) {
    // Returning here skips every remember call below, so the sheet state and focus requesters
    // leave the composition while the modal is hidden. Reopening the modal creates fresh ones.
    if (!visible) return
    // With skipPartiallyExpanded set to true, the bottom sheet opens fully expanded and has no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Each requester is attached to exactly one element in whichever layout branch is composed.
    // Requesting focus on a requester that is not attached throws, so any field removed from the
    // form must also be removed from the onNext of the field before it.
    val namaFocus = remember { FocusRequester() }
    val nikFocus = remember { FocusRequester() }
    val alamatFocus = remember { FocusRequester() }
    val dokterFocus = remember { FocusRequester() }
    val sipFocus = remember { FocusRequester() }
    val confirmFocus = remember { FocusRequester() }
    // This one value drives both the sheet height ratio and the Row-or-stacked choice in both
    // field branches below.
    val isWide = CommonUiDimens.isWideScreen()

    // The sheet is always given visible = true here, because a false value already returned above.
    // The height ratio is 0.42f on wide screens and 1f otherwise.
    CommonResponsiveSheet(
        visible = visible,
        onClose = onClose,
        sheetState = sheetState,
        isWideScreen = isWide,
        heightRatio = if (isWide) 0.42f else 1f
    ) {
        // verticalScroll lets the form scroll when it is taller than the space the sheet allows,
        // which matters most with the 0.42f height on wide screens.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "Pencatatan Wajib Obat NAFZA (SIPNAP)",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Transaksi ini berisi obat Narkotika / Psikotropika. Peraturan " +
                    "wajib mencatat identitas pasien dan dokter pemberi resep. Silakan " +
                    "lengkapi form di bawah.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Names are joined with a comma and a space, so ["A", "B"] shows as "Obat NAFZA: A,
            // B". An empty list hides both this line and its spacer.
            if (narcoticNames.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Obat NAFZA: ${narcoticNames.joinToString(", ")}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }

            Spacer(Modifier.height(16.dp))
            // In the wide branch each input gets weight(1f), so the two share the row width
            // equally after the 12dp gap. The narrow branch stacks the same inputs at full width
            // with a 10dp spacer. Both branches must carry the same values, callbacks and focus
            // requesters.
            if (isWide) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    CustomInput(
                        value = namaPasien,
                        onValueChange = onNamaPasienChange,
                        label = "Nama Pasien *",
                        modifier = Modifier.weight(1f).focusRequester(namaFocus),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { nikFocus.requestFocus() }),
                        placeholder = "Nama lengkap pasien yang menebus resep"
                    )
                    // KeyboardType.Number only selects the soft keyboard. No length or digit limit
                    // is passed here, so the 16 digits named in the placeholder are not enforced
                    // by this call.
                    CustomInput(
                        value = nik,
                        onValueChange = onNikChange,
                        label = "NIK Pasien *",
                        modifier = Modifier.weight(1f).focusRequester(nikFocus),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onNext = { alamatFocus.requestFocus() }),
                        placeholder = "Nomor Induk Kependudukan pasien (16 digit)"
                    )
                }
            } else {
                CustomInput(
                    value = namaPasien,
                    onValueChange = onNamaPasienChange,
                    label = "Nama Pasien *",
                    modifier = Modifier.fillMaxWidth().focusRequester(namaFocus),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { nikFocus.requestFocus() }),
                    placeholder = "Nama lengkap pasien yang menebus resep"
                )
                Spacer(Modifier.height(10.dp))
                CustomInput(
                    value = nik,
                    onValueChange = onNikChange,
                    label = "NIK Pasien *",
                    modifier = Modifier.fillMaxWidth().focusRequester(nikFocus),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { alamatFocus.requestFocus() }),
                    placeholder = "Nomor Induk Kependudukan pasien (16 digit)"
                )
            }
            Spacer(Modifier.height(10.dp))
            // The address field sits outside both width branches and is full width in either
            // layout. It is the only patient field without an asterisk in its label, and its Next
            // action moves focus to the doctor field.
            CustomInput(
                value = alamat,
                onValueChange = onAlamatChange,
                label = "Alamat Pasien",
                modifier = Modifier.fillMaxWidth().focusRequester(alamatFocus),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { dokterFocus.requestFocus() }),
                placeholder = "Alamat pasien (opsional)"
            )

            Spacer(Modifier.height(10.dp))
            // This branch repeats the pattern above for the doctor and SIP fields: equal weights
            // side by side when wide, stacked at full width otherwise.
            if (isWide) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    CustomInput(
                        value = dokter,
                        onValueChange = onDokterChange,
                        label = "Nama Dokter *",
                        modifier = Modifier.weight(1f).focusRequester(dokterFocus),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { sipFocus.requestFocus() }),
                        placeholder = "Nama dokter penulis resep"
                    )
                    // The SIP field's Next action jumps straight to the confirm button and passes
                    // over the origin dropdown, which has no focus requester.
                    CustomInput(
                        value = noSIP,
                        onValueChange = onNoSipChange,
                        label = "No. SIP Dokter",
                        modifier = Modifier.weight(1f).focusRequester(sipFocus),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(
                            onNext = { confirmFocus.requestFocus() }
                        ),
                        placeholder = "Nomor Surat Izin Praktik dokter (opsional)"
                    )
                }
            } else {
                // The narrow-layout doctor field uses the same dokterFocus requester as the wide
                // one, so the address field's onNext works in either layout.
                CustomInput(
                    value = dokter,
                    onValueChange = onDokterChange,
                    label = "Nama Dokter *",
                    modifier = Modifier.fillMaxWidth().focusRequester(dokterFocus),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { sipFocus.requestFocus() }),
                    placeholder = "Nama dokter penulis resep"
                )
                Spacer(Modifier.height(10.dp))
                CustomInput(
                    value = noSIP,
                    onValueChange = onNoSipChange,
                    label = "No. SIP Dokter",
                    modifier = Modifier.fillMaxWidth().focusRequester(sipFocus),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { confirmFocus.requestFocus() }),
                    placeholder = "Nomor Surat Izin Praktik dokter (opsional)"
                )
            }
            Spacer(Modifier.height(10.dp))
            // The dropdown lists asalResepOptions and reports the chosen entry through
            // onAsalResepChange. The shown value is whatever the caller passes in asalResep.
            CustomExposedDropdown(
                value = asalResep,
                label = "Asal Resep",
                options = asalResepOptions,
                onValueChange = onAsalResepChange,
                placeholder = "Asal/instansi tempat resep dikeluarkan"
            )

            // The error text is shown exactly as the caller supplies it, and null hides it
            // together with its spacer. This composable checks none of the fields whose labels
            // carry an asterisk.
            if (error != null) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = error,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }

            Spacer(Modifier.height(28.dp))
            // The weights 1f and 2f give cancel one third and confirm two thirds of the row width
            // left after the 12dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is disabled while isSaving is true, so onClose cannot run during a save.
                CustomOutlinedButton(
                    text = "Batal",
                    onClick = onClose,
                    enabled = !isSaving,
                    modifier = Modifier.weight(1f),
                    accessibilityHint = "Batalkan pencatatan SIPNAP"
                )
                // onConfirm is passed through unchanged, and isSaving reaches this button only as
                // isLoading. The confirmFocus requester makes the button the last stop of the Next
                // chain.
                CustomButton(
                    text = "Lanjutkan & Simpan Transaksi",
                    onClick = onConfirm,
                    isLoading = isSaving,
                    modifier = Modifier.weight(2f).focusRequester(confirmFocus),
                    accessibilityHint = "Verifikasi data pasien lalu simpan transaksi"
                )
            }
        }
    }
}
