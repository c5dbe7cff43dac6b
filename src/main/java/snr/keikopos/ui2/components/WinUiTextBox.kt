/*
 * Provides the workspace text field, built on CustomInput, and a switch with a label.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Arrangement
import snr.keikopos.global.CustomInput

/** Kolom isian layar kerja; [numeric] rata kanan dengan papan angka, Enter menjalankan [onImeAction]. */
@Composable
fun WinUiTextBox(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    placeholder: String? = null,
    numeric: Boolean = false,
    focusRequester: FocusRequester? = null,
    onImeAction: (() -> Unit)? = null,
    readOnly: Boolean = false,
) {
    // The focus requester is attached only when one is given, and requestFocus on it has a target
    // only while this field is composed. When onImeAction is given, the IME action becomes Next.
    // Both Next and Done call onImeAction, so the same callback runs whichever action the keyboard
    // sends. With numeric set, the text right-aligns and the field asks for a decimal keyboard.
    CustomInput(
        value = value,
        onValueChange = onValueChange,
        readOnly = readOnly,
        label = label,
        placeholder = placeholder,
        modifier = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier,
        textAlign = if (numeric) TextAlign.End else TextAlign.Start,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (numeric) KeyboardType.Decimal else KeyboardType.Text,
            imeAction = if (onImeAction != null) ImeAction.Next else ImeAction.Default,
        ),
        keyboardActions = KeyboardActions(onNext = { onImeAction?.invoke() }, onDone = { onImeAction?.invoke() }),
    )
}

/** Sakelar dengan label di kanannya. */
@Composable
fun WinUiToggleSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String, modifier: Modifier = Modifier) {
    // Only the switch toggles; the label is plain text and does not react to clicks.
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
        Text(label)
    }
}
