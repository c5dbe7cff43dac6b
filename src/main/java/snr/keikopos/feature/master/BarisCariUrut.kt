/*
 * Lays out a search field with a sort-column menu and a direction toggle, side by side on wide
 * screens and stacked on narrow ones. It keeps no sort state of its own: the current key and
 * direction come in as parameters and every change goes out through the callbacks, so the caller
 * must store them and pass them back before the display updates. Only the menu's open flag is held
 * locally.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens

/**
 * Baris cari + urut daftar master: isian cari dari [searchContent] (menerima modifier lebarnya),
 * pilihan kolom urut dari [opsiUrut] (key ke label) dan tombol arah naik/turun. Di layar sempit
 * pilihan urut turun ke bawah isian cari.
 */
@Composable
fun BarisCariUrut(
    isWideScreen: Boolean,
    opsiUrut: List<Pair<String, String>>,
    urutKey: String,
    onUrutKeyChange: (String) -> Unit,
    urutNaik: Boolean,
    onToggleNaik: (Boolean) -> Unit,
    searchContent: @Composable (Modifier) -> Unit,
) {
    // Defined once so both layouts show the same menu and toggle; it emits two sibling elements
    // and relies on the caller's Row to put them on one line.
    val pilihUrut: @Composable () -> Unit = {
        var buka by remember { mutableStateOf(false) }
        Box {
            TextButton(onClick = { buka = true }) {
                // A key with no matching option is shown raw, so key "HARGA" with options kode and
                // nama shows "Urut: HARGA".
                Text("Urut: " + (opsiUrut.firstOrNull { it.first == urutKey }?.second ?: urutKey))
            }
            DropdownMenu(expanded = buka, onDismissRequest = { buka = false }) {
                // Picking closes the menu before reporting the key, even when that key is already
                // selected.
                opsiUrut.forEach { (key, label) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { buka = false; onUrutKeyChange(key) })
                }
            }
        }
        IconButton(onClick = { onToggleNaik(!urutNaik) }) {
            // The icon follows the current urutNaik; the button passes the negated value, and the
            // caller must apply it.
            Icon(
                if (urutNaik) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward,
                contentDescription = if (urutNaik) "Urut naik" else "Urut turun",
            )
        }
    }
    if (isWideScreen) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        ) {
            // weight(1f) gives the search field all the width the sort controls leave.
            searchContent(Modifier.weight(1f))
            pilihUrut()
        }
    } else {
        Column(modifier = Modifier.fillMaxWidth()) {
            searchContent(Modifier.fillMaxWidth())
            // This Row keeps the menu button and direction icon on one line under the field.
            Row(verticalAlignment = Alignment.CenterVertically) { pilihUrut() }
        }
    }
}
