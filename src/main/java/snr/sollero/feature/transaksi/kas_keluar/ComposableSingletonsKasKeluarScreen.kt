/*
 * Keeps two composable lambdas as values of a singleton object, so each is built once and every
 * use shares the same instance. One is a help-button action labelled "Kas Keluar". The other is an
 * 18 dp search icon.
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
 * Both members are internal and stateless, so any code in this module can use them in any order.
 * The help lambda has a RowScope receiver, so it can only be called inside a Row scope, such as an
 * app bar's actions slot.
 */
object ComposableSingletonsKasKeluarScreen {
    // Top app bar action: help button for this screen
    internal val `lambda$487474947`: @Composable RowScope.() -> Unit = {
            HelpButton(
                "Kas Keluar"
            )
    }

    // Search field leading icon
    internal val `lambda$-1575025862`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
    }
}
