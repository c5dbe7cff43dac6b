/*
 * Provides paging helpers. totalHalaman counts pages by ceiling division, potongHalamanDaftar
 * returns the slice for a page numbered from 1, and DesktopMetaBar draws the range text, previous
 * and next buttons and a rows-per-page menu. The bar keeps no page state of its own apart from its
 * menu flag; it only reports choices through onPage and onPerPage. DataGridState uses totalHalaman
 * to clamp pages and takes its default page size from PILIHAN_PER_HALAMAN.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.DesktopMetrics

/** Pilihan jumlah baris per halaman. */
val PILIHAN_PER_HALAMAN: List<Int> = listOf(25, 50, 100, 200)

/** Jumlah halaman untuk [total] baris dengan [perHalaman] baris per halaman (0 bila kosong). */
fun totalHalaman(total: Int, perHalaman: Int): Int =
    if (total <= 0 || perHalaman <= 0) 0 else (total + perHalaman - 1) / perHalaman

/** Potongan [daftar] untuk [halaman] (mulai 1); halaman di luar jangkauan memberi daftar kosong. */
fun <T> potongHalamanDaftar(daftar: List<T>, halaman: Int, perHalaman: Int): List<T> {
    // A page size below 1 or a page number below 1 returns an empty list.
    if (perHalaman <= 0 || halaman < 1) return emptyList()
    // Computed as a Long so a very large page number cannot overflow Int. Example: page 3 at 25
    // rows per page starts at index 50.
    val dari = (halaman - 1).toLong() * perHalaman
    // A page that starts past the end of the list returns an empty list.
    if (dari >= daftar.size) return emptyList()
    // The last page is cut at the list size. Example: 60 items, page 3 gives subList(50, 60).
    // subList returns a view of daftar.
    return daftar.subList(dari.toInt(), minOf(daftar.size.toLong(), dari + perHalaman).toInt())
}

/**
 * Bar bawah daftar berhalaman: "[fromIndex]–[toIndex] dari [total]", pindah halaman, dan pilihan
 * baris per halaman.
 */
@Composable
fun DesktopMetaBar(
    fromIndex: Int,
    toIndex: Int,
    total: Int,
    currentPage: Int,
    perPage: Int,
    onPage: (Int) -> Unit,
    onPerPage: (Int) -> Unit,
    perPageOptions: List<Int> = PILIHAN_PER_HALAMAN,
    modifier: Modifier = Modifier,
) {
    // At least 1, so an empty list shows "1 / 1" and the next button stays disabled.
    val jumlahHalaman = totalHalaman(total, perPage).coerceAtLeast(1)
    Row(
        modifier = modifier.fillMaxWidth().height(DesktopMetrics.toolbarH).padding(horizontal = DesktopMetrics.cellPadX),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DesktopMetrics.cellPadX),
    ) {
        // The range text takes the spare width, which pushes the page controls to the right edge.
        Text("$fromIndex–$toIndex dari $total", fontSize = DesktopMetrics.fsUi, modifier = Modifier.weight(1f))
        // Disabled on page 1. The bar does not clamp the number it sends; the caller does that, as
        // pindahKeHalaman does.
        IconButton(onClick = { onPage(currentPage - 1) }, enabled = currentPage > 1) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Halaman sebelumnya")
        }
        Text("$currentPage / $jumlahHalaman", fontSize = DesktopMetrics.fsUi)
        // Disabled on the last page. Example: total 60 at 25 per page gives 3 pages, so the button
        // is off on page 3.
        IconButton(onClick = { onPage(currentPage + 1) }, enabled = currentPage < jumlahHalaman) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Halaman berikutnya")
        }
        var buka by remember { mutableStateOf(false) }
        Box {
            TextButton(onClick = { buka = true }) {
                Text("$perPage / hal", fontSize = DesktopMetrics.fsUi, color = MaterialTheme.colorScheme.primary)
            }
            DropdownMenu(expanded = buka, onDismissRequest = { buka = false }) {
                perPageOptions.forEach { n ->
                    DropdownMenuItem(text = { Text("$n") }, onClick = { buka = false; onPerPage(n) })
                }
            }
        }
    }
}
