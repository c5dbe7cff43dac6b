/*
 * Holds three @Composable lambdas that are built once, when the object is first initialized: a
 * help action for a Row-scoped slot, an 18 dp search icon and a 16 dp delete icon in the theme's
 * error color.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

/**
 * Cache @Composable lambdas untuk [MejaScreen]. Mencegah lambda
 * recreation di setiap recomposition.
 */
internal object ComposableSingletonsMejaScreen {
    /**
     * The RowScope receiver means this lambda can only be placed in a Row-based slot; it opens
     * help for the "Meja" topic.
     */
    val helpActions: @Composable RowScope.() -> Unit = { HelpButton("Meja") }

    /**
     * contentDescription is null, so accessibility services treat this icon as decorative and skip
     * it.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null, Modifier.size(18.dp))
    }

    /**
     * Unlike the search icon, this icon has the "Hapus" description, so accessibility services
     * announce it.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Hapus",
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
