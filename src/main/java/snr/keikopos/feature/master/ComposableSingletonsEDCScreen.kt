/*
 * Keeps the EDC screen's fixed bits of UI as composable lambdas held in a single object, so
 * callers pass the same instances each time. These are a small search icon, a renderer that draws
 * one grid cell from an EDCModel and a DataGridColumn, a centred message for an empty lazy list,
 * and a help button for the top bar.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.models.EDCModel

/**
 * Each lambda is created once, when the object is first used, and holds no state of its own. It
 * draws only from its arguments and MaterialTheme. In the grid cell, a null bank name shows as an
 * empty cell.
 */
internal object ComposableSingletonsEDCScreen {

    //region Search icon
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
    //endregion

    //region Grid cell
    // Account number column shows a badge, every other column shows the bank name
    val edcGridCell: @Composable (EDCModel, DataGridColumn) -> Unit = { item, kolom ->
        when (kolom.key) {
            "noAccount" -> BadgeBox(item.noAccount, MaterialTheme.colorScheme.secondary)
            else -> Text(
                text = item.bank ?: "",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
    //endregion

    //region Empty list message
    val emptyListMessage: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp), contentAlignment = Alignment.Center
        ) {
            // The LazyItemScope receiver means this can only be called inside a lazy list.
            // fillMaxWidth together with Alignment.Center keeps the text centred across the whole
            // row.
            Text("Tidak ada data.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    //endregion

    //region Top bar help action
    val helpAction: @Composable RowScope.() -> Unit = {
        HelpButton("EDC")
    }
    //endregion
}
