/*
 * Wraps content in a Material3 plain tooltip only when there is text to show. Each wrapped use
 * keeps its own remembered tooltip state and a remembered position provider.
 */
package snr.keikopos.global

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable

/** Membungkus [content] dengan tooltip polos bila [tooltip] berisi; tanpa bungkus bila null/kosong. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DenganTooltip(tooltip: String?, content: @Composable () -> Unit) {
    // Because the check uses isNullOrBlank, whitespace-only text counts as no tooltip.
    if (tooltip.isNullOrBlank()) {
        content()
        return
    }
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(tooltip) } },
        state = rememberTooltipState(),
        content = content
    )
}
