/*
 * Draws a horizontal strip of pill-shaped tabs from a list of items, filling the tab whose id
 * equals the selected key and reporting taps through a callback. The outer row is clipped to a
 * pill, given an opaque background and can scroll sideways, while each tab may take an equal share
 * of the width. Selection state belongs to the caller: a tap only calls onSelect, so the highlight
 * moves only once the caller passes a new selectedKey.
 */
package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.takeOrElse

/**
 * Deret tab berbentuk pil; tab terpilih (id sama dengan [selectedKey]) diisi warna utama.
 */
@Composable
fun ModernTab(
    items: List<ModernTabItem>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
    equalWeight: Boolean = false,
) {
    // The surface colour is read so the translucent fill below can be flattened onto it.
    val surfaceColor = MaterialTheme.colorScheme.surface
    // This is opaque for the same reason as the badge fill: half surfaceVariant over surface.
    val stackBackgroundColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        .compositeOver(surfaceColor)

    // Clip comes before background so the fill follows the pill outline, and padding after the
    // scroll places the 4 dp inset inside the scrolled content, so it moves with the tabs.
    val rowModifier = modifier
        .clip(CircleShape)
        .background(stackBackgroundColor)
        .then(
            if (scrollable) Modifier.horizontalScroll(rememberScrollState())
            else Modifier
        )
        .padding(4.dp)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An empty list leaves only the padded background pill, and if ids repeat, every tab
        // matching selectedKey is filled.
        items.forEach { option ->
            val isSelected = option.id == selectedKey
            // The selected fill keeps 80% alpha, so the stack background shows faintly through it.
            val bgColor = if (isSelected) {
                MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
            } else {
                Color.Transparent
            }
            val contentColor = if (isSelected) {
                MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f)
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }

            // weight(1f) splits the row's width evenly among tabs only when equalWeight is set;
            // otherwise each tab sizes to its content.
            Box(
                modifier = Modifier
                    .then(if (equalWeight) Modifier.weight(1f) else Modifier)
                    .clip(CircleShape)
                    .background(bgColor)
                    .clickable(
                        onClick = remember(onSelect, option) { { onSelect(option.id) } }
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Without an icon, the tab shows only its title.
                    option.icon?.let { icon ->
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = contentColor
                        )
                    }

                    Text(
                        text = option.title,
                        color = contentColor,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
