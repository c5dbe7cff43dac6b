/*
 * Renders the expanded body of the overhead-cost section: a hint text when the list is empty,
 * otherwise one row per item with its name and cost. It is an extension on
 * AnimatedVisibilityScope, so it can only be called inside AnimatedVisibility content. Reading the
 * state's value here makes changes to the list trigger recomposition.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.ui2.components.ErpStatusPill

/** Konten expanded untuk daftar biaya overhead */
@Composable
internal fun AnimatedVisibilityScope.SPKScreenOverheadContent(
    overheadDisplayItems: MutableState<List<OverheadItem>>
) {
    Column(
        modifier              = Modifier.padding(start = 22.dp, top = 2.dp, end = 0.dp, bottom = 4.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
    ) {
        // The empty case shows a single hint line instead of rows, so the section never renders
        // blank.
        if (overheadDisplayItems.value.isEmpty()) {
            Text(
                text     = "Belum ada biaya overhead.",
                color    = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
        } else {
            overheadDisplayItems.value.forEach { ovh ->
                Row(
                    modifier              = Modifier.fillMaxWidth().padding(vertical = 1.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment     = Alignment.CenterVertically
                ) {
                    // Name and cost are separated by color, outline versus tertiary; biaya is
                    // shown as given, with no formatting here.
                    ErpStatusPill(text = ovh.nama, color = MaterialTheme.colorScheme.outline)
                    ErpStatusPill(text = ovh.biaya, color = MaterialTheme.colorScheme.tertiary)
                }
            }
        }
    }
}
