/*
 * Holds a stored composable lambda that draws the Material search icon in the theme's
 * onSurfaceVariant tint, with a null content description that marks it as decorative.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@JvmField
internal val `lambda$1317757584`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
