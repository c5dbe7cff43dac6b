/*
 * Defines top-level composable slots for a settings label and two icons; as vals, each lambda is
 * built once and reused by every caller.
 */
package snr.sollero.feature.transaksi.resto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val pengaturanPajakLabelLambda: @Composable () -> Unit = { Text("Pengaturan Pajak") }
/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it unless
 * the surrounding control carries a label.
 */
internal val tuneIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Tune, contentDescription = null) }
/**
 * Same as the tune icon: decorative unless the caller labels it.
 */
internal val searchIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
