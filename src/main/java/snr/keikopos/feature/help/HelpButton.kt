package snr.keikopos.feature.help

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DenganTooltip
import snr.keikopos.theme.KeikoTheme

/**
 * Tombol "?" di bar judul layar: membuka bantuan di atas layar ini, pada item/bagian yang cocok
 * dengan [keyword] (kosong: dari bagian pertama). Tombol tutup, Esc atau klik di luar menutupnya.
 */
@Composable
fun HelpButton(keyword: String, modifier: Modifier = Modifier) {
    var terbuka by remember { mutableStateOf(false) }
    DenganTooltip("Bantuan") {
        IconButton(onClick = { terbuka = true }, modifier = modifier) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Bantuan", tint = MaterialTheme.colorScheme.primary)
        }
    }
    if (terbuka) {
        val extra = KeikoTheme.extraColors
        Dialog(onDismissRequest = { terbuka = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(
                modifier = Modifier.fillMaxWidth(0.9f).fillMaxHeight(0.9f),
                shape = RoundedCornerShape(CommonUiDimens.cornerLg),
                color = extra.floatingContainer,
                border = BorderStroke(1.dp, extra.floatingBorder),
                shadowElevation = 8.dp,
            ) {
                Navigator(HelpFullScreenBinding(keyword) { terbuka = false })
            }
        }
    }
}
