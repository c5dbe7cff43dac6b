/*
 * Draws one row of a suggestion dropdown shown in a lazy list, picking the suggestion by index. A
 * row is highlighted when its text equals the field text (ignoring case and surrounding spaces) or
 * when its index is the shared selected index. Clicking a row puts the suggestion into the field,
 * closes the dropdown through the shared expanded state, then calls onEnterPressed.
 */
package snr.sollero.global

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

class CommonSuggestAppendDropdownItem(
    private val items: List<String>,
    private val value: TextFieldValue,
    private val onValueChange: (TextFieldValue) -> Unit,
    private val onEnterPressed: () -> Unit,
    private val selectedIndex: MutableIntState,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Trimming both sides makes " Apel" and "apel " count as an exact match.
        val isExactMatch = item.trim().equals(value.text.trim(), ignoreCase = true)
        // selectedIndex is shared state, so changing it elsewhere recomposes the rows and moves
        // the highlight.
        val isHighlighted = index == selectedIndex.intValue
        val highlightColor =
            if (isExactMatch || isHighlighted)
                MaterialTheme.colorScheme.primaryContainer
            else
                Color.Transparent

        // expanded is read when the click happens rather than captured as a key, so later state
        // changes still reach the lambda.
        val onItemClick = remember(item, onValueChange, onEnterPressed) {
            {
                onValueChange(
                    TextFieldValue(
                        text = item,
                        selection = TextRange(item.length)
                    )
                )
                expanded.value = false
                // This runs last, so the enter handler sees the new text and the dropdown already
                // closed.
                onEnterPressed()
                Unit
            }
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClick() },
            color = highlightColor
        ) {
            Text(
                text = item,
                color = if (isExactMatch) {
                    MaterialTheme.colorScheme.onPrimaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                modifier = Modifier.padding(8.dp)
            )
        }
    }
}
