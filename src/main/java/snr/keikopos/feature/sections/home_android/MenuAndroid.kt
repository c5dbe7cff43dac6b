/*
 * Builds a two-column menu grid in which some entries take a full row as large cards and the rest
 * sit two to a row as compact cards. `sorotanSering` ranks titles by the open counts read from
 * `RecentMenuStore`, and its result is meant to be passed to `MenuAndroidGrid` as `sorotan` to
 * choose which entries get the full row. Both card kinds share `KotakIkonMenu` for the tinted icon
 * tile and `aktifAtauRedup` for dimming inactive entries. Each card reports the entry's `kunci`,
 * not its title, to the caller's click handler.
 */
package snr.keikopos.feature.sections.home_android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianLembut

/**
 * Floor height for compact cards, so a card with a one-line title and no description is not
 * shorter than this.
 */
private val TINGGI_MIN_KARTU = 62.dp

/**
 * Judul dengan hitungan buka > 0, diurutkan dari yang paling sering dibuka,
 * dibatasi `batas` item.
 */
fun sorotanSering(judul: List<String>, batas: Int = 2): Set<String> {
    return try {
        // For example, with counts {A:3, B:0, C:5}, titles [A, B, C] and `batas` 2, B is dropped
        // and the result is {C, A}. A title missing from the map counts as 0 and is dropped too.
        val hitung = RecentMenuStore.hitungan()
        judul
            .filter { (hitung[it] ?: 0) > 0 }
            .sortedByDescending { hitung[it] ?: 0 }
            .take(batas)
            .toSet()
    } catch (_: Throwable) {
        // Gagal membaca hitungan: tanpa sorotan.
        emptySet()
    }
}

/**
 * The fill and border are both derived from `warna`, so one colour sets the whole tile's tint, and
 * a null `ikon` leaves an empty tinted tile.
 */
@Composable
fun KotakIkonMenu(
    ikon: ImageVector?,
    warna: Color,
    ukuran: Dp = 40.dp,
    ikonUkuran: Dp = 21.dp,
    sudut: Dp = 12.dp,
) {
    Box(
        modifier = Modifier
            .size(ukuran)
            .background(isianLembut(warna), RoundedCornerShape(sudut))
            .border(1.dp, garisLembut(warna), RoundedCornerShape(sudut)),
        contentAlignment = Alignment.Center,
    ) {
        // The null content description leaves the icon without an accessibility label of its own.
        ikon?.let { Icon(it, null, Modifier.size(ikonUkuran), tint = warna) }
    }
}

/**
 * Items are keyed by `judul`, so titles must be unique within `entri`, because lazy grids reject
 * duplicate keys.
 */
@Composable
fun MenuAndroidGrid(
    entri: List<MenuEntriAndroid>,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    sorotan: Set<String> = emptySet(),
    unggulan: Int = 1,
    contentPadding: PaddingValues = PaddingValues(vertical = CommonUiDimens.spacingXXs),
) {
    // For example, with `sorotan` empty and `unggulan` 1, only index 0 spans the row. With
    // `sorotan` {"B"} and B present, only B spans and index 0 stays small. If `sorotan` names only
    // titles absent from `entri`, the fallback applies again.
    val adaSorotan = entri.any { it.judul in sorotan }
    // Item sorotan memakai satu baris penuh; bila tidak ada sorotan sama sekali,
    // `unggulan` item pertama yang memakainya.
    val pantas: (Int, MenuEntriAndroid) -> Boolean = { index, item ->
        item.judul in sorotan || (!adaSorotan && index < unggulan)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
    ) {
        // `span` and the item content call the same `pantas`, so the space an item takes always
        // matches the card drawn in it. A full-row item that starts mid-row moves to the next line
        // and leaves the slot beside the previous small card empty.
        itemsIndexed(
            items = entri,
            key = { _, item -> item.judul },
            span = { index, item ->
                GridItemSpan(if (pantas(index, item)) maxLineSpan else 1)
            },
        ) { index, item ->
            val sering = item.judul in sorotan
            if (pantas(index, item)) {
                // `tampilLabel` is true only for entries in `sorotan`, so cards enlarged by the
                // `unggulan` fallback show no "sering" label.
                KartuMenuSorotan(item, tampilLabel = sering, onClick = { onClick(item.kunci) })
            } else {
                KartuMenuKecil(item, onClick = { onClick(item.kunci) })
            }
        }
    }
}

@Composable
private fun KartuMenuSorotan(
    item: MenuEntriAndroid,
    tampilLabel: Boolean,
    onClick: () -> Unit,
) {
    // When `aktif` is false the click is disabled and the card is dimmed. The padding comes after
    // the background and border, so the fill reaches the card edge around the padded content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(isianLembut(item.warna), RoundedCornerShape(CommonUiDimens.cornerMd))
            .border(1.dp, garisLembut(item.warna), RoundedCornerShape(CommonUiDimens.cornerMd))
            .clickable(enabled = item.aktif, onClick = onClick)
            .aktifAtauRedup(item.aktif)
            .padding(CommonUiDimens.spacingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KotakIkonMenu(item.ikon, item.warna, 46.dp, 24.dp, 14.dp)
        Spacer(Modifier.width(CommonUiDimens.spacingMd))
        // The weighted column takes the width left after the icon, so long text ellipsizes and the
        // trailing label stays visible.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.judul,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank description omits the second line entirely, so the card is only as tall as
            // the title row and icon.
            if (item.keterangan.isNotBlank()) {
                Text(
                    item.keterangan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 1.dp),
                )
            }
        }
        if (tampilLabel) {
            Spacer(Modifier.width(CommonUiDimens.spacingSm))
            Text(
                "sering",
                color = item.warna,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun KartuMenuKecil(
    item: MenuEntriAndroid,
    onClick: () -> Unit,
) {
    // The fill uses the theme surface colour and only the icon tile carries the entry's colour,
    // which keeps compact cards visually quieter than the full-row cards.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TINGGI_MIN_KARTU)
            .background(
                MaterialTheme.colorScheme.surface,
                RoundedCornerShape(CommonUiDimens.cornerSm),
            )
            .border(
                1.dp,
                garisTegas(MaterialTheme.colorScheme.outlineVariant),
                RoundedCornerShape(CommonUiDimens.cornerSm),
            )
            .clickable(enabled = item.aktif, onClick = onClick)
            .aktifAtauRedup(item.aktif)
            .padding(CommonUiDimens.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        KotakIkonMenu(item.ikon, item.warna, 28.dp, 15.dp, 9.dp)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.judul,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (item.keterangan.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                // The description is held to exactly one line, so a long description never adds
                // height beyond the title.
                Text(
                    item.keterangan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.5.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                    minLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Inactive entries get an alpha of 0.45, while active ones get the modifier back unchanged.
 */
private fun Modifier.aktifAtauRedup(aktif: Boolean): Modifier = if (aktif) this else alpha(0.45f)
