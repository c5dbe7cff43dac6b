/*
 * Draws a dropdown option's text with 12 dp padding in the bodyMedium style, bold when selected
 * and normal otherwise.
 */
package snr.sollero.global

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

/**
 * Both values are fixed at construction, so a change in selection needs a new instance.
 */
private class CommonSuggestAppendDropdownItemText(
    private val isSelected: Boolean,
    private val option: String
) {
    @Composable
    operator fun invoke() {
        Text(
            text = option,
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
