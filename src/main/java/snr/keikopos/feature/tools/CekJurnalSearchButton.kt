/*
 * Draws a small search icon button with a tooltip that toggles showCariAkunState through a
 * CekJurnalToggleCariAkun callback.
 */
package snr.keikopos.feature.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

/**
 * Tombol pencarian untuk akun
 */
@Composable
fun CekJurnalSearchButton(
    showCariAkunState: MutableState<Boolean>
) {

    // remember has no key here, so the callback keeps the first showCariAkunState it was given,
    // even if a different holder is passed on a later recomposition.
    CustomIconButton(
        icon = Icons.Default.Search,
        onClick = remember { CekJurnalToggleCariAkun(showCariAkunState) },
        contentDescription = "Cari",
        size = 18.dp,
        padding = 2.dp,
        tooltip = "Cari"
    )

}
