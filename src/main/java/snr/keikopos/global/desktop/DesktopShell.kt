/*
 * Builds three horizontal desktop strips: a top bar with the brand logo and a right-hand slot, a
 * toolbar with a breadcrumb trail followed by caller actions, and a bottom status bar. All three
 * take their background and divider colours from the glass palette. The top bar and toolbar draw
 * their divider below; the status bar draws it above. The status bar passes each optional value
 * through ItemStatusBar, which drops null or blank values. It also keeps a clock string that a
 * coroutine refreshes every 15 seconds from jamSekarang or tanggalJamSekarang.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.KeikoLogo
import snr.keikopos.global.LocalDesktopControlHeight
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Istilah awam
 * - Menu strip: baris atas dengan logo brand dan slot kanan.
 * - Toolbar: breadcrumb + aksi layar.
 * - Status bar (taskbar): ringkasan konteks aktif.
 */

/** Strip atas: logo brand + slot kanan. */
@Composable
fun DesktopMenuBar(
	brand: String,
	modifier: Modifier = Modifier,
	right: @Composable RowScope.() -> Unit = {},
	showDivider: Boolean = true,
) {
	val glass = rememberWinUiGlassPalette()
	Column(modifier.fillMaxWidth()) {
		Row(
			Modifier
				.fillMaxWidth()
				.height(DesktopMetrics.menuBarH)
				.background(glass.glassPanelBg)
				.padding(horizontal = DesktopMetrics.cellPadX),
			horizontalArrangement = Arrangement.spacedBy(2.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The logo icon is DesktopMetrics.iconSm plus 6dp, and the end padding keeps it apart
			// from the slot.
			KeikoLogo(
				modifier = Modifier.padding(end = CommonUiDimens.spacingSm),
				iconSize = DesktopMetrics.iconSm + 6.dp,
				fontSize = MaterialTheme.typography.labelLarge.fontSize,
				brandLabel = brand,
			)
			// The weighted spacer takes all free width, which pushes the right slot to the far end
			// of the bar.
			Spacer(Modifier.weight(1f))
			right()
		}
		// Callers can turn the divider off, for example when another strip already draws a border
		// directly below.
		if (showDivider) {
			HorizontalDivider(thickness = 1.dp, color = glass.glassBorderSubtle)
		}
	}
}

/** Strip konteks: breadcrumb + slot aksi. */
@Composable
fun DesktopToolbar(
	/** Bisa satu layar (`listOf(title)`) atau rantai `Area / Sub`. */
	crumb: List<String>,
	modifier: Modifier = Modifier,
	content: @Composable RowScope.() -> Unit,
) {
	val glass = rememberWinUiGlassPalette()
	Column(modifier.fillMaxWidth()) {
		// Every control placed in content reads the small control height from this local, so
		// actions fit the toolbar height.
		CompositionLocalProvider(LocalDesktopControlHeight provides DesktopMetrics.ctlHSm) {
			Row(
				Modifier
					.fillMaxWidth()
					.height(DesktopMetrics.toolbarH)
					.background(glass.glassPanelBg)
					.padding(horizontal = DesktopMetrics.cellPadX),
				horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// The crumb has its own row so the outer spacedBy gap falls only between the whole
				// crumb and the actions, not around each " / ".
				Row(verticalAlignment = Alignment.CenterVertically) {
					// An empty list draws nothing. A separator goes before every item except the
					// first, so listOf("A", "B") shows "A / B".
					crumb.forEachIndexed { idx, bagian ->
						if (idx > 0) {
							Text(
								" / ",
								color = glass.textMuted,
								style = MaterialTheme.typography.bodySmall,
							)
						}
						// The last item, including the only item of a single-element list, is bold
						// and uses the primary text colour.
						val last = idx == crumb.lastIndex
						Text(
							bagian,
							color = if (last) glass.textPrimary else glass.textSecondary,
							style = MaterialTheme.typography.labelLarge,
							fontWeight = if (last) FontWeight.Bold else FontWeight.Normal,
						)
					}
				}
				// Actions follow the crumb directly with no spacer, so they sit left-aligned
				// unless the caller adds its own weighted spacer.
				content()
			}
		}
		HorizontalDivider(thickness = 1.dp, color = glass.glassBorderSubtle)
	}
}

/** Taskbar bawah — tenant, lokasi, mode, tarik/kirim terakhir, pending, jam. */
@Composable
fun DesktopStatusBar(
	tenant: String?,
	lokasi: String?,
	mode: String?,
	sumberData: String?,
	modifier: Modifier = Modifier,
	infoBaris: String? = null,
	pending: Int = 0,
	stokPending: Int = 0,
	peran: String? = null,
	baca: String? = null,
	serverSync: String? = null,
	/** Waktu tarik / kirim terakhir */
	tarikTerakhir: String? = null,
	kirimTerakhir: String? = null,
	terminal: String? = null,
	/** Identitas akun yang sedang dipakai */
	user: String? = null,
	/** Indikator level pengguna di taskbar */
	level: String? = null,
	masaAktif: String? = null,
	versi: String? = null,
	tampilkanTanggal: Boolean = false,
	onTenantClick: (() -> Unit)? = null,
) {
	// The remembered value has no key, so when tampilkanTanggal changes the old format stays until
	// the restarted loop's first update.
	var jam by remember { mutableStateOf(if (tampilkanTanggal) tanggalJamSekarang() else jamSekarang()) }
	// Keying on tampilkanTanggal cancels the running loop and starts a new one with the new
	// format. The loop ends when the status bar leaves composition.
	LaunchedEffect(tampilkanTanggal) {
		while (true) {
			// The delay comes before the update because the first value is already set. With
			// minute precision, the shown time lags by at most about 15 seconds.
			delay(15_000)
			jam = if (tampilkanTanggal) tanggalJamSekarang() else jamSekarang()
		}
	}
	// The wider desktop cell padding applies only while the desktop layout is active; otherwise
	// the medium spacing is used.
	val padX = if (CommonUiDimens.isDesktopLayoutActive()) DesktopMetrics.cellPadX else CommonUiDimens.spacingMd
	val glass = rememberWinUiGlassPalette()
	Column(modifier.fillMaxWidth()) {
		HorizontalDivider(thickness = 1.dp, color = glass.glassBorderSubtle)
		Row(
			Modifier
				.fillMaxWidth()
				.height(CommonUiDimens.statusBarHeight)
				.background(glass.glassPanelBg)
				.padding(horizontal = padX),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// This row is weighted and scrolls, so a long list of context items scrolls sideways
			// instead of pushing the info text, pending warning, version and clock out of view.
			Row(
				modifier = Modifier
					.weight(1f)
					.horizontalScroll(rememberScrollState()),
				horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// The tenant becomes a clickable chip with a ▾ marker only when there is both a
				// callback and a non-blank tenant.
				if (onTenantClick != null && !tenant.isNullOrBlank()) {
					Row(
						Modifier
							.clip(RoundedCornerShape(4.dp))
							.clickable(onClick = onTenantClick)
							.padding(horizontal = 4.dp, vertical = 2.dp),
						verticalAlignment = Alignment.CenterVertically,
					) {
						Text(
							tenant,
							color = MaterialTheme.colorScheme.onSurface,
							style = MaterialTheme.typography.labelSmall,
							fontWeight = FontWeight.Bold,
							maxLines = 1,
						)
						Text(
							" ▾",
							color = MaterialTheme.colorScheme.onSurfaceVariant,
							style = MaterialTheme.typography.labelSmall,
							maxLines = 1,
						)
					}
				} else {
					// A null label makes ItemStatusBar show the tenant bold with no caption, and
					// skip it when it is blank.
					ItemStatusBar(null, tenant)
				}
				ItemStatusBar("Lokasi", lokasi)
				ItemStatusBar("TID", terminal)
				ItemStatusBar("User", user)
				ItemStatusBar("Level", level)
				ItemStatusBar("Masa aktif", masaAktif)
				ItemStatusBar("Mode", mode)
				ItemStatusBar("Tarik terakhir", tarikTerakhir)
				ItemStatusBar("Kirim terakhir", kirimTerakhir)
			}
			if (!infoBaris.isNullOrBlank()) {
				Text(
					infoBaris,
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					style = MaterialTheme.typography.labelSmall,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1,
				)
			}
			// The warning appears only when pending is positive. For example, pending 3 and
			// stokPending 1 give "⚠ 3 pending (stok: 1)"; stokPending alone never shows it.
			if (pending > 0) {
				Text(
					"⚠ $pending pending (stok: $stokPending)",
					color = MaterialTheme.colorScheme.error,
					style = MaterialTheme.typography.labelSmall,
					maxLines = 1,
				)
			}
			// The version sits outside the scrolling row, so it stays pinned next to the clock.
			ItemStatusBar("Versi", versi)
			Text(
				jam,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.labelSmall,
				maxLines = 1,
			)
		}
	}
}

/** Tanpa label, nilai ditampilkan tebal; nilai kosong tidak ditampilkan. */
@Composable
private fun ItemStatusBar(label: String?, nilai: String?) {
	// Returning early emits no layout, so the parent's spacedBy adds no gap for a missing value.
	if (nilai.isNullOrBlank()) return
	val glass = rememberWinUiGlassPalette()
	Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
		if (label != null) {
			Text(
				label,
				color = glass.textMuted,
				style = MaterialTheme.typography.labelSmall,
				fontWeight = FontWeight.Bold,
				maxLines = 1,
			)
			// The 4dp spacer separates caption and value only when a caption exists.
			Spacer(Modifier.width(4.dp))
		}
		Text(
			nilai,
			color = glass.textPrimary,
			style = MaterialTheme.typography.labelSmall,
			fontWeight = if (label == null) FontWeight.Bold else FontWeight.Normal,
			maxLines = 1,
		)
	}
}

/** Format `HH:mm`. */
private fun jamSekarang(): String {
	val lokal = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
	// Each part is padded to two digits, so 9 and 5 give "09:05".
	val jam = lokal.hour.toString().padStart(2, '0')
	val menit = lokal.minute.toString().padStart(2, '0')
	return "$jam:$menit"
}

/** Format `dd-MM-yyyy HH:mm`. */
private fun tanggalJamSekarang(): String {
	val lokal = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
	val tanggal = lokal.date
	// Day and month are zero-padded and the year is not, so day 7 and month 3 give "07-03-"
	// followed by the year.
	val tgl = tanggal.day.toString().padStart(2, '0') + "-" +
		tanggal.month.number.toString().padStart(2, '0') + "-" +
		tanggal.year
	// The time part reuses jamSekarang, so both formats share the same HH:mm rendering.
	return "$tgl ${jamSekarang()}"
}
