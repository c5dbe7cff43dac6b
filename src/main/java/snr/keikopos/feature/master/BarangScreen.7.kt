package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.toProperCase
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel

// Sets the barang's jenis when the typed text equals a jenis name exactly.
private fun onJenisSearchChange(
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    BarangScreen_lambda_89(jenisSearchValue, value)

    // The match is exact and case-sensitive, so a partial or differently cased name leaves jenis
    // unchanged; with duplicate names the first one in the list wins.
    val match = BarangScreen_lambda_7(listJenis).find { it.nama == value.text }

    // With no match, the barang keeps its previous jenis even though the typed text no longer
    // names it.
    if (match != null) {
        BarangScreen_lambda_83(
            barang,
            BarangScreen_lambda_82(barang).copy(jenis = match.kode)
        )
    }
}

// Selects the whole search text when the field gains focus.
private fun onJenisSearchFocus(
    jenisSearchValue: MutableState<TextFieldValue>,
    focusState: FocusState
) {
    // Empty text is skipped; selecting 0 to length means the next keystroke replaces the whole
    // name.
    if (focusState.isFocused && BarangScreen_lambda_88(jenisSearchValue).text.isNotEmpty()) {
        BarangScreen_lambda_89(
            jenisSearchValue,
            BarangScreen_lambda_88(jenisSearchValue).copy(
                selection = TextRange(0, BarangScreen_lambda_88(jenisSearchValue).text.length)
            )
        )
    }
}

private fun onKeyboardNext(
    focusHPP: FocusRequester,
    keyboardController: KeyboardActionScope
) {
    // Next moves focus straight to the HPP field.
    focusHPP.requestFocus()
}

private fun onKeyboardDone(
    scope: CoroutineScope,
    isEdit: MutableState<Boolean>,
    getNum: (String) -> Unit,
    checkBarang: (String) -> Unit,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    keyboardController: KeyboardActionScope
) {
    // In edit mode Done does nothing; otherwise the submission runs in the launched coroutine, not
    // in the key event itself.
    if (BarangScreen_lambda_109(isEdit)) return

    scope.launch {
        submitBarang(
            getNum = getNum,
            checkBarang = checkBarang,
            focusNama = focusNama,
            barang = barang
        )
    }
}

private fun onNamaChange(
    isEdit: MutableState<Boolean>,
    barang: MutableState<BarangModel>,
    text: String
) {
    // The nama is locked while editing, and new input is stored in proper case.
    if (!BarangScreen_lambda_109(isEdit)) {
        BarangScreen_lambda_83(
            barang,
            BarangScreen_lambda_82(barang).copy(nama = toProperCase(text))
        )
    }
}

@Composable
private fun BarangFormActions(
    scope: CoroutineScope,
    getNum: (String) -> Unit,
    isWideScreen: State<Boolean>,
    showScanner: MutableState<Boolean>,
    showCariDialog: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    isEdit: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap)
    ) {
        // On narrow screens the scan and search buttons sit next to the code field.
        if (!BarangScreen_lambda_0(isWideScreen)) {
            CustomIconButton(
                icon = Icons.Default.QrCode,
                onClick = remember { { BarangScreen_lambda_146(showScanner, true) } },
                contentDescription = "Scan Barcode",
                tooltipText = "Scan Barcode dengan Kamera"
            )

            CustomIconButton(
                icon = Icons.Default.Search,
                onClick = remember { { BarangScreen_lambda_125(showCariDialog, true) } },
                contentDescription = "Cari Barang",
                tooltipText = "Cari barang berdasarkan kode atau nama"
            )
        }

        // Autokode stays visible on every screen width, unlike the scan and search buttons.
        CustomIconButton(
            icon = Icons.Default.FlashAuto,
            onClick = remember(scope, getNum) {
                {
                    scope.launch {
                        generateAutoKode(getNum, focusNama)
                    }
                }
            },
            contentDescription = "AutoKode",
            tint = MaterialTheme.colorScheme.tertiary,
            isLoading = BarangScreen_lambda_121(isLoadingNum),
            enabled = !BarangScreen_lambda_121(isLoadingNum) && !BarangScreen_lambda_109(isEdit),
            tooltipText = "Generate kode barang otomatis"
        )
    }
}

private fun onMerkChange(
    barang: MutableState<BarangModel>,
    text: String
) {
    // Unlike nama, merk can change in edit mode too; it is still stored in proper case.
    BarangScreen_lambda_83(
        barang,
        BarangScreen_lambda_82(barang).copy(merk = toProperCase(text))
    )
}
