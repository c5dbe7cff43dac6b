/*
 * Draws one dropdown row in a lazy list: it takes the option at the given index and highlights it
 * when it matches the current value. On click, it passes the option to onValueChange and then
 * closes the menu by setting the shared expanded state to false.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class CommonExposedDropdownItemContent(
    private val items: List<String>,
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val option = items[index]
        // The match trims both sides and ignores case, so " Apple" and "apple" both mark the row
        // selected.
        val isSelected = option.trim().equals(value.trim(), ignoreCase = true)

        // The lambda is rebuilt only when the callback or option changes, so later recompositions
        // reuse one click lambda.
        val onClick = remember(onValueChange, option) {
            {
                onValueChange(option)
                expanded.value = false
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
        ) {
            Text(
                text = option,
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
