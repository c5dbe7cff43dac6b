/*
 * Small composables for the BOM screen: a label for the default option that follows the SPK, and a
 * help action for its top app bar.
 */
package snr.sollero.feature.produksi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

@Composable
internal fun DefaultIkutiSpkText() {
    return Text(text = "— Default (ikuti SPK)")
}

// Aksi di top app bar layar BOM
@Composable
internal fun RowScope.BomHelpAction() {
    return HelpButton("BOM")
}
