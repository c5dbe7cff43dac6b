/*
 * Provides shared header and list-row composables: a screen top bar, a section header for panels
 * or sheets, and a compact selectable list row, plus a holder for common icons. Both headers
 * delegate the title and subtitle to the private JudulDanSubjudul. It is given weight(1f), so it
 * takes only the width left over after the icons and actions. The top bar puts an optional back
 * arrow on the left; the section header puts an optional close icon on the right. Both call
 * onBack. The list row derives all its tints from the primary color through the theme helpers
 * isianLembut and isianTegas.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import snr.keikopos.theme.isianLembut
import snr.keikopos.theme.isianTegas

/** Ikon yang dipakai bersama oleh layar-layar aplikasi. */
object KeikoIcons {
    val Search: ImageVector get() = Icons.Default.Search
    val Close: ImageVector get() = Icons.Default.Close
}

/**
 * Bar judul layar: tombol kembali (bila [onBack] ada), judul, subjudul redup, lalu aksi di kanan.
 */
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String = "",
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // spacingXs is used both as padding on all sides and as the gap between children.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CommonUiDimens.spacingXs, vertical = CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
    ) {
        // Without onBack no arrow is shown, and the title starts right at the row padding.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
            }
        }
        // weight(1f) lets the title fill the width left after the back button and actions are
        // measured. A long title then ellipsizes instead of pushing the actions off screen.
        JudulDanSubjudul(title, subtitle, Modifier.weight(1f))
        // Actions run in this RowScope after the weighted title, so they end up pinned to the
        // right edge.
        actions()
    }
}

/**
 * Kepala bagian dalam panel atau sheet: judul, subjudul dan tombol tutup/kembali di kanan.
 */
@Composable
fun LocalHeaderSection(
    title: String,
    subtitle: String = "",
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The start padding is spacingMd and the end padding only spacingXs, because the end of the
    // row holds the close IconButton when onBack is given.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = CommonUiDimens.spacingMd, end = CommonUiDimens.spacingXs, top = CommonUiDimens.spacingXs, bottom = CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        JudulDanSubjudul(title, subtitle, Modifier.weight(1f))
        if (onBack != null) {
            // Shows a close icon labeled "Tutup" even though the callback is named onBack; the
            // same callback handles the close action.
            IconButton(onClick = onBack) { Icon(Icons.Default.Close, contentDescription = "Tutup") }
        }
    }
}

@Composable
private fun JudulDanSubjudul(title: String, subtitle: String, modifier: Modifier) {
    // The modifier carries the caller's weight, and that weight is what bounds the width for the
    // ellipsis.
    Column(modifier) {
        // The title is kept to one line and cut with an ellipsis.
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // An empty subtitle renders nothing, so the column is only as tall as the title.
        if (subtitle.isNotEmpty()) {
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Baris daftar ringkas: kotak kode di kiri (sisi [boxSize]) dan nama di kanannya; baris terpilih
 * diberi isian warna utama.
 */
@Composable
fun LocalCompactListItem(
    kode: String?,
    title: String?,
    boxSize: Dp,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The primary color is read once and used for the selected fill, the code box fill and the
    // code text color.
    val utama = MaterialTheme.colorScheme.primary
    // The background is applied before clickable and padding, so the rounded fill and the click
    // area both cover the padded space. An unselected row is transparent.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (isSelected) isianLembut(utama) else Color.Transparent, RoundedCornerShape(CommonUiDimens.cornerSm))
            .clickable(onClick = onClick)
            .padding(CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        // The code box is a fixed square of boxSize on each side with the code centered. Up to two
        // lines of code fit inside, and longer text is cut with an ellipsis.
        Box(
            modifier = Modifier
                .size(boxSize)
                .background(isianTegas(utama), RoundedCornerShape(CommonUiDimens.cornerSm)),
            contentAlignment = Alignment.Center
        ) {
            // A null code becomes an empty string, and the tinted box is still drawn.
            Text(
                kode.orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = utama,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(CommonUiDimens.spacingXXs)
            )
        }
        // A null title shows as empty. weight(1f) gives the name the rest of the row, and a
        // selected row switches it to SemiBold.
        Text(
            title.orEmpty(),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
    }
}
