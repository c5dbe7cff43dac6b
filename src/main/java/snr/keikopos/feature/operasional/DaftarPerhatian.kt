/*
 * Renders a card of operational items that need attention: a header with a count badge and hint
 * text, then one clickable row per Perhatian, or an empty-state message. DaftarPerhatian builds
 * the card and hands each item to BarisPerhatian. BarisPerhatian picks the danger or waiting
 * palette from JENIS_BAHAYA and labels the target screen with tujuanLayar. A tap only passes that
 * item's jenis to the caller's onBukaLayar, so the caller handles the navigation itself.
 */
package snr.keikopos.feature.operasional

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.shared.operasional.JenisPerhatian
import snr.keikopos.shared.operasional.Perhatian
import snr.keikopos.theme.KeikoTheme

/** Jenis perhatian yang ditampilkan dengan rona bahaya. */
private val JENIS_BAHAYA = setOf(
    JenisPerhatian.SELISIH_KAS,
    JenisPerhatian.STOK_PERLU_DICEK,
    JenisPerhatian.PIUTANG_JATUH_TEMPO,
    JenisPerhatian.SPK_MANDEK
)

/**
 * Daftar "Yang perlu perhatian" pada ringkasan operasional. Tiap baris
 * **bisa diklik** untuk membuka layar asal-nya.
 */
@Composable
fun DaftarPerhatian(
    perhatian: List<Perhatian>,
    onBukaLayar: (JenisPerhatian) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both palettes are read once here. The title always uses the waiting ink and the badge always
    // uses the danger colours, whatever kinds the list holds.
    val menunggu = KeikoTheme.extraColors.statusMenunggu
    val bahaya = KeikoTheme.extraColors.statusBahaya

    // Zero content padding lets the dividers below reach the card edges, so each child supplies
    // its own padding instead.
    CommonSurfaceCard(modifier = modifier.fillMaxWidth(), contentPadding = 0.dp) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonUiDimens.spacingMd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Yang perlu perhatian",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = menunggu.ink
                )
                // The badge shows the total number of items and is left out on an empty list, so a
                // count of 0 is never shown.
                if (perhatian.isNotEmpty()) {
                    Spacer(Modifier.width(CommonUiDimens.spacingXs))
                    BadgeBox(
                        "${perhatian.size}",
                        bahaya.ink,
                        bahaya.ink,
                        10.sp,
                        maxLines = 1,
                        rona = bahaya
                    )
                }
                // The weighted spacer takes the leftover width, which pushes the hint text against
                // the right edge of the header.
                Spacer(Modifier.weight(1f))
                Text(
                    "klik untuk buka layar asalnya",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // The empty-state message replaces the rows entirely, so no row dividers are drawn in
            // this case.
            if (perhatian.isEmpty()) {
                Text(
                    "Tidak ada yang perlu perhatian pada periode ini.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(CommonUiDimens.spacingMd)
                )
            } else {
                perhatian.forEachIndexed { idx, item ->
                    BarisPerhatian(item = item, onBukaLayar = onBukaLayar)
                    // Dividers go only between rows. With three items, idx 0 and 1 each get one,
                    // giving two dividers, and nothing follows the last row.
                    if (idx < perhatian.lastIndex) {
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = CommonUiDimens.spacingMd),
                            color = MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one item as a clickable row: a severity icon, the title and description, an optional
 * amount, and the name of the target screen.
 */
@Composable
private fun BarisPerhatian(
    item: Perhatian,
    onBukaLayar: (JenisPerhatian) -> Unit
) {
    val bahaya = KeikoTheme.extraColors.statusBahaya
    // Kinds in JENIS_BAHAYA get the danger palette and every other kind gets the waiting palette.
    // For example, SELISIH_KAS is shown as danger while BARANG_MATI is shown as waiting.
    val rona = if (item.jenis in JENIS_BAHAYA) bahaya else KeikoTheme.extraColors.statusMenunggu
    // The danger flag is derived by comparing the chosen palette back to the danger one, and it
    // then picks the Warning or Info icon.
    val isBahaya = rona == bahaya

    // Because clickable comes before padding, the whole padded row responds to a tap, not just its
    // content, and the tap reports item.jenis.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onBukaLayar(item.jenis) }
            .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ikon dengan warna sesuai tingkat keparahan.
        Box(
            modifier = Modifier
                .size(26.dp)
                .clip(RoundedCornerShape(CommonUiDimens.cornerSm))
                .background(rona.soft),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = if (isBahaya) Icons.Default.Warning else Icons.Default.Info,
                contentDescription = null,
                tint = rona.ink,
                modifier = Modifier.size(15.dp)
            )
        }
        Spacer(Modifier.width(CommonUiDimens.spacingSm))

        // The weighted column takes whatever width the icon, amount and target label leave, and
        // both texts stop at two lines with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.judul,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                item.keterangan,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The amount and its spacer appear only when nilai is non-zero. The amount is formatted by
        // rupiah and coloured with the row's severity ink.
        if (item.nilai != 0.0) {
            Spacer(Modifier.width(CommonUiDimens.spacingSm))
            Text(
                rupiah(item.nilai),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                color = rona.ink,
                maxLines = 1
            )
        }
        Spacer(Modifier.width(CommonUiDimens.spacingSm))
        // The trailing arrow marks the label as a link to the named screen.
        Text(
            "${tujuanLayar(item.jenis)} →",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1
        )
    }
}

/** Nama layar tujuan ketika baris diklik. */
private fun tujuanLayar(jenis: JenisPerhatian): String = when (jenis) {
    // Each kind maps to a screen name. Because this when has no else branch, adding a
    // JenisPerhatian value will not compile until it is mapped here.
    JenisPerhatian.SELISIH_KAS -> "Hitung Kas"
    JenisPerhatian.STOK_PERLU_DICEK,
    JenisPerhatian.BARANG_MATI -> "Stok"
    // These four kinds share the SPK label, but only SPK_MANDEK is in JENIS_BAHAYA, so the other
    // three show the waiting colours.
    JenisPerhatian.SPK_MANDEK,
    JenisPerhatian.SISA_KE_REKANAN,
    JenisPerhatian.SPK_RENCANA_MELENCENG,
    JenisPerhatian.FEE_REKANAN_NOL -> "SPK"
    JenisPerhatian.DISKON_OVERRIDE -> "Diskon Override"
    // Both receivable kinds open the same list, but only PIUTANG_JATUH_TEMPO is drawn with the
    // danger palette.
    JenisPerhatian.PIUTANG_BELUM_LUNAS,
    JenisPerhatian.PIUTANG_JATUH_TEMPO -> "Daftar Piutang"
    JenisPerhatian.PESANAN_MENGGANTUNG -> "Pesanan"
    JenisPerhatian.BELUM_SINKRON -> "Sinkronisasi"
}
