/*
 * Supplies the Proses Jurnal top bar action slot, holding only its help button.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

private val topBarActions: (@Composable RowScope.() -> Unit) = {
    HelpButton("Proses Jurnal")
}
