package snr.keikopos.feature.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.TipeProdukLabels
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

// Bagian kartu hasil pencarian barang (CariBarangItemContent).

/** Nama tampilan: spasi berlebih dirapikan, huruf besar; null jadi "". */
internal fun String?.cleanUpperCase(): String = orEmpty().trim().replace(Regex("\\s+"), " ").uppercase()

/** Jumlah dengan pemisah ribuan, desimal seperlunya. */
internal fun Double.formatQty(): String = formatThousandSeparator(this)

/** Rupiah dari angka atau teks angka; teks lain ditampilkan apa adanya. */
internal fun Any.formatRupiah(): String = when (this) {
    is Number -> formatCurrency(this)
    is String -> toDoubleOrNull()?.let { formatCurrency(it) } ?: this
    else -> toString()
}

/** Kategori barang di kartu: jenisnya; sub kategori: label tipe produknya. */
internal val v_BarangModel.kategori: String? get() = jenis
internal val v_BarangModel.sub_kategori: String? get() = tipeProduk?.let { TipeProdukLabels.label(it) }

/** [content] dengan gaya [style]; klik menyalin [copyText] ke clipboard. */
@Composable
internal fun CopyableText(copyText: String, style: TextStyle, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val clipboard = LocalClipboardManager.current
    Box(modifier.clickable { clipboard.setText(AnnotatedString(copyText)) }) {
        ProvideTextStyle(style) { content() }
    }
}

/**
 * Gambar barang [kode] dari berkas gambarnya; bila tidak ada, kotak warna dengan huruf awal
 * [kategori] (atau kode).
 */
@Composable
internal fun BarangImage(modifier: Modifier = Modifier, kode: String, kategori: String?, kodeLokasi: String) {
    val switcher = LocalRepositorySwitcher.current
    val gambar by produceState<ImageBitmap?>(null, kode) {
        value = runCatching {
            val path = switcher.barangRepository.getBarangByKode(kode)?.gambarPath ?: return@runCatching null
            org.jetbrains.skia.Image.makeFromEncoded(File(path).readBytes()).toComposeImageBitmap()
        }.getOrNull()
    }
    val bentuk = modifier.width(48.dp)
    gambar?.let { Image(it, kode, bentuk, contentScale = ContentScale.Crop) } ?: Box(
        bentuk.background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            (kategori?.takeIf { it.isNotBlank() } ?: kode).take(1).uppercase(),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Kategori dan sub kategori barang dalam satu baris kecil; yang kosong dilewati. */
@Composable
internal fun BarangMetaRow(kategori: String?, subKategori: String?) {
    val teks = listOfNotNull(kategori, subKategori).filter { it.isNotBlank() }.joinToString(" · ")
    if (teks.isNotEmpty()) {
        Text(teks, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}

/** Stok per lokasi ("TK: 8"); lokasi aktif tebal, stok habis berwarna error. */
@Composable
internal fun BarangTokoKantorQty(stockList: List<StockPerLokasi>, currentLokasi: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        stockList.forEach { s ->
            Text(
                "${s.lokasi}: ${s.stok.formatQty()}",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = if (s.lokasi == currentLokasi) FontWeight.ExtraBold else FontWeight.Normal,
                color = if (s.stok <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
            )
        }
    }
}
