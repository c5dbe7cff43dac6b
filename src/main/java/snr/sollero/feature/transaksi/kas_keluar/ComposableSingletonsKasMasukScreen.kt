/*
 * Keeps two composable lambdas as values of a singleton object, so each is built once and then
 * reused. One is a help-button action labelled "Kas Masuk". The other is an 18 dp search icon for
 * a search field.
 */
package snr.sollero.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.help.HelpButton

/**
 * The search icon passes a null contentDescription, so accessibility services treat it as
 * decorative and do not announce it. Its meaning must come from the field it decorates. The help
 * lambda needs a RowScope receiver to be called.
 */
object ComposableSingletonsKasMasukScreen {
    // Top app bar action: help button for this screen
    internal val `lambda$-222064533`: @Composable RowScope.() -> Unit = {
            HelpButton(
                "Kas Masuk"
            )
    }

    // Search field leading icon
    internal val `lambda$387752695`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
    }
}
