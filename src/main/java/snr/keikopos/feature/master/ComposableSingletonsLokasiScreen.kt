package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.models.LokasiModel

/**
 * @Composable lambdas untuk [LokasiScreen].
 *
 * Menyimpan lambda @Composable yang diekstraksi untuk strategi caching Compose.
 */
@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsLokasiScreen {
    // ── Menjaga instance lambda @Composable stabil antar recomposition ──────────────

    /**
     * Isi sel DataGrid: kolom "kode" tampil sebagai badge,
     * kolom lain menampilkan nama lokasi dalam satu baris.
     */
    @JvmField
    val cellContent: @Composable (LokasiModel, DataGridColumn) -> Unit = { item, kolom ->
        if (kolom.key == "kode") {
            // Compared against the literal key "kode", so a column keyed differently falls through
            // to the name branch even if it shows the code.
            BadgeBox(item.kode, color = MaterialTheme.colorScheme.secondary)
        } else {
            // Null name renders as an empty cell rather than failing; Ellipsis with maxLines 1
            // keeps every row the same height, so long names are cut instead of wrapping.
            Text(text = item.nama ?: "", overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
    }

    /**
     * Aksi top app bar: tombol bantuan "Lokasi".
     */
    @JvmField
    val helpActions: @Composable RowScope.() -> Unit =
        { HelpButton("Lokasi") }

    /**
     * Isi daftar kosong — "Tidak ada data."
     */
    @JvmField
    val emptyContent: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Shown inside a lazy list item, so it must fill the width itself; the 32 dp padding
            // and centring keep the message away from the edges.
            Text(
                "Tidak ada data.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    /**
     * Ikon 🔍 untuk field pencarian.
     */
    @JvmField
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
