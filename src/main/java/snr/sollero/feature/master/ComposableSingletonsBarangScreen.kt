/*
 * Holds composable lambdas for the Barang screen that read no outside values or state, so each one
 * is built once when the object is first used and reused on every recomposition. Each property's
 * receiver type decides which slot it fits: a plain composable, a lazy list item, or a row.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.help.HelpButton
import snr.sollero.global.CustomIconButton

/**
 * Composable lambdas of the Barang screen that capture nothing, kept as
 * shared instances so they are created only once.
 */
internal object ComposableSingletonsBarangScreen {
    /**
     * Has the same content as filterSearchButtonSecondary, but each property holds its own lambda
     * instance.
     */
    val filterSearchButton: @Composable () -> Unit = {
        CustomIconButton(
            imageVector = Icons.Default.Search,
            onClick = {},
            contentDescription = "Cari",
            size = 36.dp,
            iconPadding = 4.dp,
            tooltip = "Filter daftar barang",
        )
    }

    val filterSearchButtonSecondary: @Composable () -> Unit = {
        CustomIconButton(
            imageVector = Icons.Default.Search,
            onClick = {},
            contentDescription = "Cari",
            size = 36.dp,
            iconPadding = 4.dp,
            tooltip = "Filter daftar barang",
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed only where lazy list item content is
     * expected.
     */
    val emptyListMessage: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The colour comes from MaterialTheme at composition, so it follows whichever theme is
            // current.
            Text("Tidak ada data.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    val defaultOptionText: @Composable () -> Unit = { Text("\u2014 Default") }
    val chooseOptionText: @Composable () -> Unit = { Text("\u2014 Pilih \u2014") }
    val chooseOptionTextSecondary: @Composable () -> Unit = { Text("\u2014 Pilih \u2014") }
    val chooseOptionTextTertiary: @Composable () -> Unit = { Text("\u2014 Pilih \u2014") }

    /**
     * The RowScope receiver means this can only be placed in a row-based slot.
     */
    val helpAction: @Composable RowScope.() -> Unit = {
        HelpButton("Barang")
    }
}
