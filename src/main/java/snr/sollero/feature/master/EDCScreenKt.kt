/*
 * Builds the EDC master screen as a Compose tree: a scrollable form column on the left, an
 * optional list panel on the right, and a snackbar host drawn over both. Every state holder comes
 * from the caller as State or MutableState, and the scroll position is the one value remembered
 * directly in this body. Suspend work (saveEDC, deleteEDC, enterKodeEdc) runs through the supplied
 * scope, either launched here or handed with it to helper lambdas, because click and keyboard
 * callbacks are not coroutines. The wide-screen flag sets both the column weights and whether the
 * list panel is composed at all.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomButtonVariant
import snr.sollero.global.CustomDialog
import snr.sollero.global.CustomInput
import snr.sollero.global.DialogType

/* -------------------------------------------------------------------------- */
/* 🧩 SECTION: MAIN CONTENT                                                   */
/* -------------------------------------------------------------------------- */

@Composable
private fun EDCScreen_lambda_63_1(

    snackbarHostState: SnackbarHostState,
    isWideScreen: androidx.compose.runtime.State<Boolean>,
    focusBank: FocusRequester,
    scope: CoroutineScope,
    saveEDC: suspend () -> Unit,
    deleteEDC: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    focusNoAccount: FocusRequester,
    enterKodeEdc: suspend () -> Unit,
    edcSuffix: MutableState<String>,
    showListDialog: MutableState<Boolean>,
    edcItem: MutableState<EDC>,
    isProcessing: MutableState<Boolean>,
    idEdcForm: MutableState<String>,
    allAkun: MutableState<List<String>>,
    showDeleteConfirm: MutableState<Boolean>,
    urutKey: MutableState<EDCSortKey>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredEDC: MutableState<List<EDC>>,
    terapkanEdcKeForm: (EDC) -> Unit,
    toastLevel: MutableState<ToastLevel>
) = Box(modifier = Modifier.fillMaxSize()) {
    // The 16dp padding sits on the Row, not the Box, so the snackbar's own bottom padding is
    // measured from the screen edge rather than from the inset content.
    Row(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // Remembering the scroll state keeps the form's offset across recompositions; a plain
        // ScrollState would be recreated each time and jump back to the top.
        val scrollState: ScrollState = rememberScrollState()

        // Weights split whatever room the 32dp spacer leaves: with 1032dp available on a wide
        // screen, the form gets 400dp (0.4) and the list 600dp (0.6). On narrow screens the form
        // is the only weighted child, so weight 1 fills the row. imePadding adds the on-screen
        // keyboard's height so lower fields can be scrolled clear of it.
        Column(
            modifier = Modifier
                .weight(
                    if (EDCScreen_lambda_0(isWideScreen)) 0.4f else 1f
                )
                .fillMaxHeight()
                .verticalScroll(scrollState)
                .imePadding()
        ) {
            // The title, the save label and the save icon all follow the same isEdit check, so
            // switching modes changes them together.
            Text(
                text = if (EDCScreen_lambda_27(isEdit)) "Edit EDC" else "Tambah EDC Baru",
                modifier = Modifier.padding(bottom = 16.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "Header Akun",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(4.dp))
            // The header account is fixed text with readOnly set. CustomInput still needs an
            // onValueChange, which goes to a helper, but the user cannot alter the value.
            CustomInput(
                value = "111102 - BANK",
                onValueChange = { EDCScreen_lambda_63_1_0_0_0_0_0(it) },
                label = "Header",
                readOnly = true,
                modifier = Modifier.fillMaxWidth(),
                testTag = "Header akun CoA untuk EDC"
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 100dp header code leaves the weighted suffix field all remaining
                // width, minus the 8dp spacing.
                CustomInput(
                    value = "111102",
                    onValueChange = { EDCScreen_lambda_63_1_0_0_0_1_0_0(it) },
                    label = "Header",
                    readOnly = true,
                    modifier = Modifier.width(100.dp),
                    testTag = "Kode header akun"
                )
                // The text comes from edcSuffix, and each edit passes edcSuffix, edcItem and the
                // typed text to a helper, so any syncing between the suffix and the EDC item
                // happens there. The keyboard is numeric with a Next action. Next hands the scope,
                // focusBank, enterKodeEdc and the keyboard action scope to a helper.
                CustomInput(
                    value = EDCScreen_lambda_42(edcSuffix),
                    onValueChange = { EDCScreen_lambda_63_1_0_0_0_1_3_0(edcSuffix, edcItem, it) },
                    label = "Suffix (4 digit)",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusNoAccount)
                        .onKeyEvent { event ->
                            // F2 opens the EDC list
                            if (event.type == KeyEventType.KeyDown && event.key == Key.F2) {
                                // The check reacts only to KeyDown, so releasing F2 does not fire
                                // a second time.
                                showListDialog.value = true
                                // Returning true marks the F2 press as consumed, so no other key
                                // handler processes it.
                                true
                            } else {
                                // Every other key returns false and is left unhandled here, so
                                // other handlers can still process it.
                                false
                            }
                        },
                    testTag = "Masukkan suffix 4 digit nomor rekening EDC",
                    options = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onNext = { EDCScreen_lambda_63_1_0_0_0_1_2_0(scope, focusBank, enterKodeEdc, this) }
                    ),
                    trailingIcon = { EDCScreen_lambda_63_1_0_0_0_1_4(isWideScreen, showListDialog) }
                )
            }
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // bank is nullable on EDC, and a null value shows as an empty field. focusBank is the
            // same requester passed to the suffix field's Next handler. The Done action passes
            // scope and saveEDC to a helper, which gives the keyboard a route to saving alongside
            // the button.
            CustomInput(
                value = EDCScreen_lambda_24(edcItem).bank ?: "",
                onValueChange = { EDCScreen_lambda_63_1_0_0_0_3_0(edcItem, it) },
                label = "Nama Bank",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusBank),
                testTag = "Nama bank yang mengeluarkan EDC",
                options = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { EDCScreen_lambda_63_1_0_0_0_2_0(scope, saveEDC, this) }
                )
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // saveEDC is a suspend function and onClick is not, so the call is launched in
                // scope. The button's loading display follows isProcessing.
                CustomButton(
                    label = if (EDCScreen_lambda_27(isEdit)) "UPDATE" else "SIMPAN",
                    onClick = { scope.launch { saveEDC() } },
                    icon = if (EDCScreen_lambda_27(isEdit)) Icons.Default.Edit else Icons.Outlined.CheckCircle,
                    loading = EDCScreen_lambda_39(isProcessing),
                    testTag = "Simpan data EDC ke database",
                    modifier = Modifier.weight(1f)
                )
                // BATAL is disabled while isProcessing is set, so its handler cannot touch the
                // form state during a save or delete. The handler receives the focus requester,
                // edit flag, form id, item, account list and suffix.
                CustomButton(
                    label = "BATAL",
                    onClick = {
                        EDCScreen_lambda_63_1_0_0_0_4_1_0(
                            focusNoAccount,
                            isEdit,
                            idEdcForm,
                            edcItem,
                            allAkun,
                            edcSuffix
                        )
                    },
                    icon = Icons.Default.Cancel,
                    enabled = !EDCScreen_lambda_39(isProcessing),
                    variant = CustomButtonVariant.Neutral,
                    borderColor = MaterialTheme.colorScheme.error,
                    testTag = "Batalkan dan reset form",
                    modifier = Modifier.weight(1f)
                )
            }
            // The delete button exists only in edit mode. It does not delete anything itself; it
            // sets showDeleteConfirm to true, which composes the dialog below.
            if (EDCScreen_lambda_27(isEdit)) {
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                CustomButton(
                    label = "HAPUS",
                    onClick = { EDCScreen_lambda_37(showDeleteConfirm, true) },
                    icon = Icons.Default.Delete,
                    variant = CustomButtonVariant.Danger,
                    loading = EDCScreen_lambda_39(isProcessing),
                    borderColor = MaterialTheme.colorScheme.error,
                    testTag = "Hapus data EDC dari database",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // On confirm, the flag is cleared right after deleteEDC is launched, so the dialog
            // closes without waiting for the delete to finish. On dismiss, the flag is only
            // cleared and nothing is launched.
            if (EDCScreen_lambda_36(showDeleteConfirm)) CustomDialog(
                title = "Hapus EDC?",
                message = "Yakin ingin menghapus EDC ini?",
                onConfirm = {
                    scope.launch { deleteEDC() }
                    EDCScreen_lambda_37(showDeleteConfirm, false)
                },
                onDismiss = { EDCScreen_lambda_37(showDeleteConfirm, false) },
                confirmLabel = "HAPUS",
                dismissLabel = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }
        // The spacer and list panel are composed only on wide screens. The panel shares the sort
        // key, sort direction, search text, filtered list and list-dialog flag with the rest of
        // the screen, and it gets terapkanEdcKeForm for passing an EDC back to the form.
        if (EDCScreen_lambda_0(isWideScreen)) {
            Spacer(Modifier.width(32.dp))
            EDCListSection(
                isWideScreen = isWideScreen,
                urutKey = urutKey,
                urutNaik = urutNaik,
                searchText = searchText,
                filteredEDC = filteredEDC,
                terapkanEdcKeForm = terapkanEdcKeForm,
                showListDialog = showListDialog,
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight()
            )
        }
    }
    // Because it comes after the Row inside the Box, the host is drawn on top of both panels,
    // centred at the bottom and raised 16dp. A helper renders each snackbar using toastLevel.
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 16.dp),
        snackbar = { data -> EDCScreen_lambda_63_1_0_1(toastLevel, data) }
    )
}
