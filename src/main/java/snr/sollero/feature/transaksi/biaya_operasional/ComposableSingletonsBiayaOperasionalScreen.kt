/*
 * Holds two stored composable lambdas. One places a HelpButton given the string "Biaya
 * Operasional" in row content, and the other draws an 18 dp search icon.
 */
package snr.sollero.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.help.HelpButton

@JvmField
internal val `lambda$-393386023`: @Composable RowScope.() -> Unit = {
    HelpButton("Biaya Operasional")
}

@JvmField
internal val `lambda$2060113677`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
}
