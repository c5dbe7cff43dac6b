/*
 * Renders a money summary card for one period, built from an AngkaUang value and a period label.
 * The card has a header, a grid of four KPI tiles, then incoming and outgoing columns that list
 * cash and one row per bank entry in jalur. The small formatters rupiah, angka and bagian turn
 * doubles into display text, and rupiah is used for every amount on the card. Clickable tiles and
 * rows pass a string key to onSumber, and the card keeps no state of its own. The layout depends
 * on the available width, measured with BoxWithConstraints at two separate thresholds.
 */
package snr.keikopos.feature.operasional

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.shared.operasional.AngkaUang
import snr.keikopos.theme.KeikoTheme

/**
 * Zero returns the fixed text "Rp 0" without calling formatCurrency. A negative value is formatted
 * from its absolute value and then prefixed with a Unicode minus and a space, so -1500.0 becomes
 * "− " plus formatCurrency(1500.0).
 */
fun rupiah(nilai: Double): String = when {
    nilai == 0.0 -> "Rp 0"
    nilai < 0 -> "\u2212 " + formatCurrency(-nilai)
    else -> formatCurrency(nilai)
}
fun angka(nilai: Double): String = formatNumber(nilai)

/**
 * Gives dari as a percentage of total. A total of zero or below returns an em dash instead of
 * dividing. For example, dari 25 and total 200 give formatNumber(12.5) followed by "%".
 */
fun bagian(dari: Double, total: Double): String = if (total <= 0) "\u2014" else formatNumber(dari / total * 100.0) + "%"
@Composable
private fun UbinKpi(label: String, nilai: String, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    // The click handler is attached only when a callback is given, so tiles whose key is null get
    // no click handling.
    val klik = if (onClick != null) modifier.clickable { onClick() } else modifier
    Surface(
        modifier = klik,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
    ) {
        Column(Modifier.padding(CommonUiDimens.spacingSm)) {
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(nilai, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun BarisJalur(
    nama: String,
    tanda: String,
    nilai: Double,
    onClick: (() -> Unit)? = null,
) {
    // Only the exact tag "KAS" gets the statusInfo colours. Any other tag, including "BANK", falls
    // to statusNetral.
    val rona = if (tanda == "KAS") KeikoTheme.extraColors.statusInfo else KeikoTheme.extraColors.statusNetral
    val baris = if (onClick != null) Modifier.fillMaxWidth().clickable { onClick() } else Modifier.fillMaxWidth()
    Row(
        modifier = baris
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank name is shown as "-", so the row never renders an empty label.
        Text(
            text = nama.ifBlank { "-" },
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        BadgeBox(tanda, rona.ink, rona.ink, 9.sp, maxLines = 1, rona = rona)
        Spacer(Modifier.width(CommonUiDimens.spacingXs))
        // nilai is shown with its sign. Outgoing callers pass negated amounts so that rupiah adds
        // the minus prefix.
        Text(rupiah(nilai), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}
@Composable
fun KotakUang(
    uang: AngkaUang,
    labelPeriode: String,
    modifier: Modifier = Modifier,
    onSumber: (String) -> Unit = {},
) {
    // Each total is cash plus the sum over every jalur entry. With an empty jalur list, the total
    // is the cash figure alone.
    val totalMasuk = uang.tunaiMasuk + uang.jalur.sumOf { it.masuk }
    val totalKeluar = uang.tunaiKeluar + uang.jalur.sumOf { it.keluar }

    val kolomMasuk: @Composable () -> Unit = {
        Column {
            Text("Uang masuk — ${rupiah(totalMasuk)}", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
            BarisJalur("Tunai", "KAS", uang.tunaiMasuk, onClick = { onSumber("tunai_masuk") })
            // A blank bank name falls back to its kode. The click key is built from kode, not from
            // the name that is displayed.
            uang.jalur.forEach { BarisJalur(it.nama.ifBlank { it.kode }, "BANK", it.masuk, onClick = { onSumber(KunciSumber.bankMasuk(it.kode)) }) }
        }
    }

    val kolomKeluar: @Composable () -> Unit = {
        Column {
            Text("Uang keluar — ${rupiah(totalKeluar)}", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
            // The amount is negated so it displays with a minus sign. A zero outflow becomes -0.0,
            // which still equals 0.0, so it shows "Rp 0" rather than a signed zero.
            BarisJalur("Tunai", "KAS", -uang.tunaiKeluar, onClick = { onSumber("tunai_keluar") })
            uang.jalur.forEach { BarisJalur(it.nama.ifBlank { it.kode }, "BANK", -it.keluar, onClick = { onSumber(KunciSumber.bankKeluar(it.kode)) }) }
        }
    }

    CommonSurfaceCard(modifier.fillMaxWidth(), contentPadding = 0.dp) {
        Column(Modifier.padding(CommonUiDimens.spacingMd)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Uang", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(CommonUiDimens.spacingSm))
                Text(
                    "periode $labelPeriode",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            // KPI tiles: 4 per row when wide enough, otherwise 2.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // This grid uses a 640dp threshold, separate from the 600dp one used for the
                // columns below. Widths between the two give a two-column grid beside side-by-side
                // columns.
                val jumlahKolom = if (maxWidth >= 640.dp) 4 else 2
                // Each Triple holds a label, the formatted value and the onSumber key. A null key
                // makes the tile unclickable, and two tiles share the "omzet" key.
                val kpi = listOf(
                    Triple("Omzet", rupiah(uang.omzet), "omzet"),
                    Triple("Laba kotor", rupiah(uang.labaKotor), null),
                    Triple("Laba bersih", rupiah(uang.labaBersih), null),
                    Triple("Belum cair (kredit)", rupiah(uang.kreditBelumCair), "omzet"),
                )
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                    // chunked splits the tiles into rows. Four tiles with 2 columns give two rows
                    // of 2, and with 4 columns they give one row of 4.
                    kpi.chunked(jumlahKolom).forEach { baris ->
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                            baris.forEach { (label, nilai, kunci) ->
                                UbinKpi(label, nilai, Modifier.weight(1f), onClick = kunci?.let { k -> { onSumber(k) } })
                            }
                            // A short last row is padded with weighted spacers so its tiles keep
                            // the same width as a full row. For example, three tiles in 2 columns
                            // would leave one spacer in the second row.
                            repeat(jumlahKolom - baris.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = CommonUiDimens.spacingSm), color = MaterialTheme.colorScheme.outlineVariant)

            // Wide: incoming and outgoing side by side; narrow: stacked.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // At 600dp or wider the two columns share the width equally. Below that they are
                // stacked, with incoming first and a spacer between them.
                if (maxWidth >= 600.dp) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingLg)) {
                        Column(Modifier.weight(1f)) { kolomMasuk() }
                        Column(Modifier.weight(1f)) { kolomKeluar() }
                    }
                } else {
                    Column {
                        kolomMasuk()
                        Spacer(Modifier.height(CommonUiDimens.spacingMd))
                        kolomKeluar()
                    }
                }
            }

            Spacer(Modifier.height(CommonUiDimens.spacingXs))
            Text(
                "Angka ini mutasi periode, bukan saldo akhir.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
