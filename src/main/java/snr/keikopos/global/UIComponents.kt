/*
 * Holds shared visual building blocks: a bordered card, screen backgrounds, an error banner, a
 * menu card, and helpers that tighten menu grids in the desktop layout. MenuCard is drawn with
 * CommonSurfaceCard. CommonGradientBackgroundAdaptive picks either a flat background or
 * CommonGradientBackground. Colours come from the Material colour scheme plus the theme's extra
 * colours and style values. Both background paths set LocalContentColor to onBackground, so text
 * inside them takes that colour by default.
 */
package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.isianTegas

/**
 * Kartu permukaan standar (Card Material3) dengan sudut sedang dan garis tepi halus. Bisa diklik
 * bila [onClick] diberikan; isi diberi jarak [contentPadding] dari tepi.
 */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    containerColor: Color = glassSurfaceColor,
    onClick: (() -> Unit)? = null,
    contentPadding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(CommonUiDimens.cornerMd)
    val colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = MaterialTheme.colorScheme.onSurface)
    // glassCardBorder, when non-null, replaces the default 1 dp border drawn in the theme's
    // surface border colour.
    val border = glassCardBorder ?: BorderStroke(1.dp, KeikoTheme.extraColors.surfaceBorder)
    // Padding goes on an inner Column, so the card's shape, border and click area stay edge to
    // edge while the content is inset.
    val isi: @Composable ColumnScope.() -> Unit = {
        Column(Modifier.padding(contentPadding), content = content)
    }
    // Only the onClick overload of Card is clickable, so a null onClick gives a card with no click
    // handling or ripple.
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier, shape = shape, colors = colors, border = border, content = isi)
    } else {
        Card(modifier = modifier, shape = shape, colors = colors, border = border, content = isi)
    }
}

/**
 * Latar layar: gradasi vertikal dari warna latar tema ke latar yang sedikit diwarnai warna utama.
 * Teks di dalamnya memakai warna onBackground.
 */
@Composable
fun CommonGradientBackground(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit,
) {
    val latar = MaterialTheme.colorScheme.background
    // The lower colour is primary at 8% opacity composited over the background. This gives an
    // opaque, lightly tinted colour rather than a translucent one.
    val gradasi = Brush.verticalGradient(
        listOf(latar, MaterialTheme.colorScheme.primary.copy(alpha = 0.08f).compositeOver(latar))
    )
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        Box(modifier = modifier.background(gradasi), contentAlignment = contentAlignment, content = content)
    }
}

/**
 * Seperti [CommonGradientBackground], tetapi polos (warna latar saja) bila layar tampil di dalam
 * tab dokumen ([tabTag] true), supaya tab-tab tidak bertumpuk gradasi.
 */
@Composable
fun CommonGradientBackgroundAdaptive(
    tabTag: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Inside a tab only the flat background colour is drawn. Neither branch passes a
    // contentAlignment, so content sits at the default TopStart either way.
    if (tabTag) {
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
            Box(modifier = modifier.background(MaterialTheme.colorScheme.background), content = content)
        }
    } else {
        CommonGradientBackground(modifier = modifier, content = content)
    }
}

/** Pita pesan galat: ikon dan teks merah di atas isian merah lembut. */
@Composable
fun CommonErrorBanner(message: String, modifier: Modifier = Modifier) {
    val warna = MaterialTheme.colorScheme.error
    // The fill is isianTegas of the error colour composited over surface, so the banner is opaque.
    // The border uses the error colour at half opacity.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        color = isianTegas(warna).compositeOver(MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, warna.copy(alpha = 0.5f)),
    ) {
        Row(
            modifier = Modifier.padding(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
        ) {
            // The icon has no content description, so screen readers announce only the message.
            Icon(Icons.Default.ErrorOutline, contentDescription = null, tint = warna)
            Text(message, color = warna, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Kartu menu beranda/seksi: ikon berwarna [color], judul, deskripsi dua baris dan badge opsional.
 */
@Composable
fun MenuCard(
    title: String,
    description: String,
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badges: List<String> = emptyList(),
) {
    // The whole card is clickable through CommonSurfaceCard and always fills the available width,
    // whatever modifier is passed.
    CommonSurfaceCard(modifier = modifier.fillMaxWidth(), onClick = onClick, contentPadding = CommonUiDimens.spacingMd) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            // A fixed 40 dp tile whose fill comes from isianTegas of color, with the icon tinted
            // in the full color.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(isianTegas(color), RoundedCornerShape(CommonUiDimens.cornerSm)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, contentDescription = null, tint = color)
            }
            // weight(1f) gives the text the width left after the icon tile. Titles are cut with an
            // ellipsis at one line and descriptions at two.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Badges sit below the icon row and wrap onto new lines in the FlowRow, each tinted with
        // the card's color. An empty list adds nothing.
        if (badges.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.padding(top = CommonUiDimens.spacingXs),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
            ) {
                badges.forEach { BadgeBox(text = it, color = color) }
            }
        }
    }
}

/** Kolom grid menu: di layout desktop kartu lebih kecil dan rapat, selain itu [columns] apa adanya. */
fun menuColumns(columns: GridCells): GridCells =
    if (CommonUiDimens.isDesktopLayoutActive) GridCells.Adaptive(200.dp) else columns

/** Jarak vertikal antar kartu menu: lebih rapat di layout desktop, selain itu [spacing]. */
fun menuVerticalSpacing(spacing: Dp): Dp =
    if (CommonUiDimens.isDesktopLayoutActive) CommonUiDimens.spacingSm else spacing
