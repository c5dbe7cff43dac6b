/*
 * Handles a click on a suggestion: it sends the option as a new text value, closes the dropdown,
 * and then runs onEnterPressed if one was given.
 */
package snr.sollero.global

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class CommonSuggestAppendDropdownOnClick(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val option: String,
    private val onEnterPressed: (() -> Unit)?,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onValueChange(TextFieldValue(option))
        expanded.value = false
        onEnterPressed?.let { it() }
    }
}
