/*
 * Lays out a horizontal strip of shortcut badges, then a divider and a help button, showing as
 * many badges as fit in the measured width and moving the rest into a "Lainnya" dropdown.
 * PintasanStrip measures each badge's text, converts the widths to dp and passes them to
 * jumlahPintasanMuat, which returns how many leading items go inline. PintasanBadge draws that
 * inline prefix and PintasanLainnya draws the tail. The width formula in lebarPintasan must match
 * the padding and spacer sizes used by PintasanBadge, or the count will not match what is drawn.
 */
package snr.sollero.global

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DesktopMetrics

/** Jarak antar badge pintasan. */
private val JARAK_PINTASAN = 4.dp

/** Lebar cadangan untuk aksi di ujung strip. */
private val LEBAR_CADANGAN_AKSI = 96.dp

/**
 * Menghitung berapa banyak pintasan (`p1..pN`) yang muat ditampilkan secara
 * inline di ruang [lebarTersedia], sisanya masuk ke menu "Lainnya".
 *
 * Kandidat yang ditampilkan inline selalu merupakan prefiks dari [lebarItem];
 * tidak pernah ada item di "Lainnya" yang muncul lebih awal di daftar daripada
 * item yang ditampilkan inline.
 *
 * 1. Jika semua item muat dalam ruang [lebarTersedia] sekaligus, tampilkan
 *    semua (tanpa "Lainnya").
 * 2. Jika tidak, tampilkan prefiks paling panjang yang masih muat bersama
 *    [lebarLainnya] (ruang yang perlu disisakan jika "Lainnya" ikut tampil).
 * 3. Jika bahkan `p1` saja tidak muat bersama "Lainnya", tampilkan nol item
 *    inline dan semua jadi "Lainnya".
 */
fun jumlahPintasanMuat(
    lebarItem: List<Float>,
    lebarTersedia: Float,
    lebarLainnya: Float,
    jarak: Float
): Int {
    if (lebarItem.isEmpty()) return 0
    // Lebar tak terhingga atau bukan angka: semua dianggap muat.
    if (!(abs(lebarTersedia) <= Float.MAX_VALUE)) return lebarItem.size
    // prefix[k] = lebar total p1..pk ditampilkan inline (dengan jarak).
    // prefix[size] = lebar total semua item.
    val prefix = FloatArray(lebarItem.size + 1)
    // Gaps are counted only between items. With widths [50, 60, 70] and jarak 4, this gives prefix
    // [0, 50, 114, 188].
    for (i in lebarItem.indices) {
        val larTerkumpul = prefix[i] + lebarItem[i]
        prefix[i + 1] = if (i == 0) larTerkumpul else larTerkumpul + jarak
    }
    // When the full list fits, no "Lainnya" badge is shown, so its width is not reserved.
    if (prefix[lebarItem.size] <= lebarTersedia) return lebarItem.size
    // k = jumlah yang tampil inline; k == 0 berarti semua masuk "Lainnya".
    for (k in lebarItem.size - 1 downTo 0) {
        // For k > 0, one more gap separates the last inline badge from "Lainnya". Example with the
        // prefix above, lebarTersedia 150 and lebarLainnya 40: the full list needs 188, which is
        // too wide. k = 2 needs 114 + 4 + 40 = 158, also too wide. k = 1 needs 94, so 1 is
        // returned.
        val prefixK = if (k > 0) prefix[k] + jarak else prefix[k]
        if (prefixK + lebarLainnya <= lebarTersedia) return k
    }
    // Reached only when even "Lainnya" alone is wider than the space, for example when
    // lebarTersedia is negative. Every item then goes to the menu.
    return 0
}

@Composable
fun PintasanStrip(items: List<PintasanItem>) {
    val ukurTeks = rememberTextMeasurer()
    val density = LocalDensity.current

    val desktop = CommonUiDimens.isDesktopLayoutActive()
    val gayaKunci = if (desktop) TextStyle(
        fontSize = DesktopMetrics.fsLabel,
        fontWeight = FontWeight.SemiBold
    ) else MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp)
    val gayaLabel = MaterialTheme.typography.labelMedium
    // A plain dp number that lebarPintasan adds to each measured text width. Desktop uses 18 and
    // other layouts use 21.
    val padBadge = (if (desktop) 18.dp else 21.dp).value

    // Returns the measured width in dp as a Float, so it can be summed with the dp constants
    // below.
    fun lebarTeks(teks: String, gaya: TextStyle): Float =
        density.run { ukurTeks.measure(AnnotatedString(teks), gaya).size.width.toDp().value }

    // For keyed items, the 7dp equals PintasanBadge's 3dp spacer plus 2dp padding on each side.
    // Key-less items add only the 4dp padding, and their label is measured with gayaKunci because
    // PintasanBadge puts it inside the BadgeBox.
    fun lebarPintasan(p: PintasanItem): Float =
        if (p.key != null) {
            lebarTeks(p.key, gayaKunci) + padBadge + 7.dp.value +
                lebarTeks(p.label, gayaLabel)
        } else {
            lebarTeks(p.label, gayaKunci) + padBadge + 4.dp.value
        }

    // Badge "Lainnya" juga memiliki lebar dan ikut memakai ruang
    // bila sebagian pintasan masuk ke menu.
    val lebarLainnya = lebarPintasan(PintasanItem(null, "Lainnya", Color.Transparent, remember { {} }))

    BoxWithConstraints {
        val cadanganJudul = if (CommonUiDimens.isDesktopLayoutActive()) 0.dp else 150.dp
        // Non-desktop layouts hold back 150dp more. An unbounded maxWidth gives an infinite value,
        // which jumlahPintasanMuat treats as every item fitting.
        val lebarTersedia = (maxWidth - LEBAR_CADANGAN_AKSI - cadanganJudul).value
        val lebarItem = items.map { lebarPintasan(it) }
        val jumlahTampil = jumlahPintasanMuat(
            lebarItem = lebarItem,
            lebarTersedia = lebarTersedia,
            lebarLainnya = lebarLainnya,
            jarak = JARAK_PINTASAN.value
        )
        // take and drop use the same count, so tampil is a prefix and sisa the tail, and together
        // they hold every item once.
        val tampil = items.take(jumlahTampil)
        val sisa = items.drop(jumlahTampil)

        var menuTerbuka by remember { mutableStateOf(false) }
        // Holds the overflow list captured at the moment the menu was opened.
        var menuSisa by remember { mutableStateOf<List<PintasanItem>>(emptyList()) }

        Row(
            modifier = Modifier.padding(end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(JARAK_PINTASAN),
                verticalAlignment = Alignment.CenterVertically
            ) {
                for (p in tampil) {
                    PintasanBadge(p = p)
                }
                // While the menu is open, it stays composed even if a wider layout empties sisa.
                // In that case it lists the captured menuSisa until it is closed.
                if (sisa.isNotEmpty() || menuTerbuka) {
                    val lanjutan = if (sisa.isNotEmpty()) sisa else menuSisa
                    // Keyed on sisa, so opening the menu captures the overflow list current at
                    // that time.
                    val stableBuka = remember(sisa) { { menuSisa = sisa; menuTerbuka = true } }
                    val stableTutup = remember { { menuTerbuka = false } }
                    PintasanLainnya(
                        sisa = lanjutan,
                        terbuka = menuTerbuka,
                        onBuka = stableBuka,
                        onTutup = stableTutup
                    )
                }
            }
            VerticalDivider(
                modifier = Modifier.height(24.dp).padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            HelpButton("Penjualan")
        }
    }
}

@Composable
private fun PintasanBadge(p: PintasanItem) {
    // Keyed on p, so a different item gets a new click lambda.
    val stableClick = remember(p) { { p.onClick() } }
    Row(
        modifier = Modifier
            .clip(MaterialTheme.shapes.extraSmall)
            .clickable(onClick = stableClick)
            .padding(horizontal = 2.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a key, the key sits in the badge and the label follows it as plain text. Without
        // one, the label itself becomes the badge.
        if (p.key != null) {
            BadgeBox(p.key, p.warna)
            Spacer(Modifier.size(3.dp))
            Text(
                text = p.label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        } else {
            BadgeBox(p.label, p.warna)
        }
    }
}

@Composable
private fun PintasanLainnya(
    sisa: List<PintasanItem>,
    terbuka: Boolean,
    onBuka: () -> Unit,
    onTutup: () -> Unit
) {
    Box {
        Row(
            modifier = Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .clickable(onClick = remember(onBuka) { { onBuka() } })
                .padding(horizontal = 2.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BadgeBox("Lainnya", MaterialTheme.colorScheme.outline)
        }
        // Sharing the Box with the badge anchors the popup to it.
        DropdownMenu(expanded = terbuka, onDismissRequest = onTutup) {
            for (p in sisa) {
                DropdownMenuItem(
                    text = {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (p.key != null) BadgeBox(p.key, p.warna)
                            Text(p.label, style = MaterialTheme.typography.bodyMedium)
                        }
                    },
                    onClick = remember(onTutup, p) { { onTutup(); p.onClick() } }
                )
            }
        }
    }
}
