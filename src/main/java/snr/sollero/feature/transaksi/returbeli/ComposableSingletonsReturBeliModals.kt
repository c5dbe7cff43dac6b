/*
 * Holds two composable lambdas, and each draws the default search icon with no content
 * description.
 */
package snr.sollero.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * As a top-level val, this lambda is created once and shared rather than rebuilt on each
 * recomposition.
 */
internal val firstSearchIcon: @Composable () -> Unit = {
  Icon(Icons.Default.Search, contentDescription = null)
}

internal val secondSearchIcon: @Composable () -> Unit = {
  Icon(Icons.Default.Search, contentDescription = null)
}
