/*
 * Provides compact Material3 form controls: a single-line outlined text field, a read-only exposed
 * dropdown and a content-width button that delegates to CustomButton. Both text controls use the
 * small corner radius from CommonUiDimens. The input paints its background with that same rounded
 * shape, so the fill follows the outline. The dropdown keeps its own open/closed flag in
 * remembered state. Enter on the closed dropdown hands focus movement to the caller's callback,
 * while an option click closes the menu before it reports the choice.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Warna merek untuk ikon aksen (sama dengan awal gradien logo). */
val CommonBrand: Color get() = snr.keikopos.theme.primary

/** Kolom isian ringkas satu baris: ukuran huruf [textSize], perataan [horizontalAlignment], latar [backgroundColor]. */
@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    textSize: Int = 14,
    readOnly: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    horizontalAlignment: TextAlign = TextAlign.Start,
    backgroundColor: Color = Color.Transparent,
    trailingIcon: (@Composable () -> Unit)? = null,
    onFocusChanged: (FocusState) -> Unit = {},
) {
    // The background is applied with the same rounded shape as the outline, so the fill does not
    // spill past the corners. onFocusChanged is chained on the caller's modifier and is called on
    // every focus change, including loss of focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier.background(backgroundColor, RoundedCornerShape(CommonUiDimens.cornerSm)).onFocusChanged(onFocusChanged),
        textStyle = TextStyle(fontSize = textSize.sp, textAlign = horizontalAlignment),
        readOnly = readOnly,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        trailingIcon = trailingIcon,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
    )
}

/** Pilihan tarik-turun ringkas; Enter saat menu tertutup memanggil [onNavigateFocus]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonExposedDropdown(
    value: String,
    label: String,
    options: List<String>,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    textSize: Int = 14,
    focusRequester: FocusRequester? = null,
    onNavigateFocus: (() -> Unit)? = null,
) {
    // The open state lives only inside this composable and starts closed. remember keeps it across
    // recompositions, and a caller has no way to open the menu from outside.
    var terbuka by remember { mutableStateOf(false) }
    // The box reports both opening and closing through onExpandedChange. Writing that value
    // straight into terbuka lets a click on the anchor toggle the menu.
    ExposedDropdownMenuBox(expanded = terbuka, onExpandedChange = { terbuka = it }, modifier = modifier) {
        // onValueChange drops any input and the field is read-only, so the shown text changes only
        // when the caller passes a new value, typically after onOptionSelected.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            label = { Text(label) },
            textStyle = TextStyle(fontSize = textSize.sp),
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = terbuka) },
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .onPreviewKeyEvent { e ->
                    val enter = e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)
                    // Enter is consumed (true) only on KeyDown, while the menu is closed and a
                    // callback exists. In every other case it returns false and the event
                    // continues to other handlers. For example, Enter with the menu open is not
                    // consumed here, and a key release never matches.
                    if (enter && !terbuka && onNavigateFocus != null) { onNavigateFocus(); true } else false
                },
        )
        // An outside tap only closes the menu; onOptionSelected is not called, so the value stays
        // as it was.
        ExposedDropdownMenu(expanded = terbuka, onDismissRequest = { terbuka = false }) {
            // Items appear in list order, and an empty list opens an empty menu. Each click closes
            // the menu first and then reports the option's text, so duplicate strings cannot be
            // told apart.
            options.forEach { opsi ->
                DropdownMenuItem(text = { Text(opsi) }, onClick = { terbuka = false; onOptionSelected(opsi) })
            }
        }
    }
}

/** Tombol ringkas (lebar sesuai isi) dengan gaya tombol utama. */
@Composable
fun CommonCompactButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) =
    CustomButton(text, onClick, modifier, fillMaxWidth = false)
