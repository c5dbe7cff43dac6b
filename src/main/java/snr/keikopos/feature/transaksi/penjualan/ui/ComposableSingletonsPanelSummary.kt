/*
 * Holds two composable lambdas, each created once as a val of an object, so every access returns
 * the same instance and callers avoid building new lambdas on each recomposition.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPanelSummary {
    /**
     * Decorative icon, since its content description is null. Padding comes before size, so the 20
     * dp icon sits inside an 8 dp start inset, for a total width of 28 dp.
     */
    val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Payments,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The RowScope receiver lets this be passed as row content, such as a button slot. Its error
     * color and text style are read from the theme when it composes.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
