/*
 * Provides responsive overlay containers and a date-range dialog. CommonResponsiveSheet shows
 * content as a centred Dialog on wide screens or a ModalBottomSheet otherwise, with a capped
 * height. CommonFormSheet builds on it with a title row, a close button and a scrolling field
 * column. CommonDateRangePicker converts its "yyyy-MM-dd" inputs to UTC-midnight millis for the
 * Material3 picker and converts the selection back the same way. Visibility flags are parameters
 * that nothing here clears, so the caller must turn them off in onDismiss or onClose.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import snr.keikopos.theme.KeikoTheme
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

/**
 * Panel yang menyesuaikan layar: di layar lebar tampil sebagai dialog di tengah selebar
 * [widthFraction] jendela, di layar sempit sebagai bottom sheet. Tingginya paling banyak
 * [heightFraction] jendela dan, bila diisi, [maxHeight].
 */
@Composable
fun CommonResponsiveSheet(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    isWideScreen: Boolean = CommonUiDimens.isWideScreen,
    widthFraction: Float = 0.5f,
    heightFraction: Float = 0.9f,
    maxHeight: Dp = Dp.Unspecified,
    maxWidth: Dp = Dp.Unspecified,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Nothing is composed while hidden, so closing depends on the caller setting isVisible to
    // false.
    if (!isVisible) return
    val extra = KeikoTheme.extraColors
    if (isWideScreen) {
        // usePlatformDefaultWidth = false lets the Surface size itself from widthFraction instead
        // of the platform's fixed dialog width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            BoxWithConstraints {
                // this.maxHeight is the height available from BoxWithConstraints; the bare name on
                // the next line is the parameter. For example, an 800 dp window with the default
                // 0.9 fraction gives 720 dp, and maxHeight 600 dp lowers that to 600 dp.
                val batasJendela = this.maxHeight * heightFraction
                val batas = if (maxHeight == Dp.Unspecified) batasJendela else min(batasJendela, maxHeight)
                // Width is widthFraction of the dialog window, capped by maxWidth. Dp.Unspecified
                // leaves the width and height caps it is passed to unbounded.
                Surface(
                    modifier = Modifier.fillMaxWidth(widthFraction).widthIn(max = maxWidth).heightIn(max = batas),
                    shape = RoundedCornerShape(CommonUiDimens.cornerLg),
                    color = extra.floatingContainer,
                    border = BorderStroke(1.dp, extra.floatingBorder),
                    shadowElevation = 8.dp,
                ) {
                    Column(content = content)
                }
            }
        }
    } else {
        // Narrow screens use the caller's sheetState. The default state skips the half-expanded
        // stop, so the sheet opens fully.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            containerColor = extra.floatingContainer,
        ) {
            // The same height cap as the dialog branch, measured inside the sheet, so the sheet
            // content stays within the same fraction of the window.
            BoxWithConstraints {
                val batasJendela = this.maxHeight * heightFraction
                val batas = if (maxHeight == Dp.Unspecified) batasJendela else min(batasJendela, maxHeight)
                Column(Modifier.fillMaxWidth().heightIn(max = batas), content = content)
            }
        }
    }
}

/**
 * Form dalam [CommonResponsiveSheet]: judul dengan tombol tutup, lalu isi yang bisa digulir dengan
 * jarak antar kolom standar.
 */
@Composable
fun CommonFormSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    isWide: Boolean = CommonUiDimens.isWideScreen,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Form sheets use a slightly narrower dialog, 0.45 of the window, and keep the default height
    // limits.
    CommonResponsiveSheet(
        isVisible = visible,
        onDismiss = onDismiss,
        sheetState = sheetState,
        isWideScreen = isWide,
        widthFraction = 0.45f,
    ) {
        // The weighted title takes all remaining width, so the close button stays at the end even
        // with a long title. The close button calls the same onDismiss as the dialog or sheet
        // dismissal.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = CommonUiDimens.spacingMd, end = CommonUiDimens.spacingXs, top = CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Tutup") }
        }
        // Only this column scrolls, so the title row stays in place while the fields scroll within
        // the height cap set by CommonResponsiveSheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
            content = content
        )
    }
}

/**
 * Trims the text, takes its first 10 characters as an ISO date and returns that day's UTC midnight
 * in millis. Blank or malformed text gives null, which leaves that end of the range unselected.
 */
private fun tanggalKeMillisUtc(teks: String): Long? =
    runCatching { LocalDate.parse(teks.trim().take(10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }
        .getOrNull()

/**
 * Reading millis in UTC gives back the calendar day the picker showed, whatever the device's time
 * zone.
 */
private fun millisKeTanggal(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * Dialog pemilih rentang tanggal. Tanggal masuk/keluar berupa teks "yyyy-MM-dd". Bila
 * [maxRangeDays] diisi, rentang yang lebih panjang tidak bisa dipilih (tombol Pilih nonaktif).
 */
@Composable
fun CommonDateRangePicker(
    isOpen: Boolean,
    onClose: () -> Unit,
    onRangeSelected: (String, String) -> Unit,
    initialStart: String = "",
    initialEnd: String = "",
    maxRangeDays: Int? = null,
) {
    // Returning while closed discards the picker state, so each opening starts again from
    // initialStart and initialEnd.
    if (!isOpen) return
    val state = rememberDateRangePickerState(
        initialSelectedStartDateMillis = tanggalKeMillisUtc(initialStart),
        initialSelectedEndDateMillis = tanggalKeMillisUtc(initialEnd),
    )
    // These values are derived from the live picker state on each recomposition, so the Pilih
    // button and the warning follow the selection as it changes.
    val mulai = state.selectedStartDateMillis?.let(::millisKeTanggal)
    val akhir = state.selectedEndDateMillis?.let(::millisKeTanggal)
    // The day count is inclusive: the same start and end day gives 1, and an end six days after
    // the start gives 7.
    val jumlahHari = if (mulai != null && akhir != null) ChronoUnit.DAYS.between(mulai, akhir) + 1 else null
    // With maxRangeDays 7, a 7-day range passes and an 8-day range is rejected. With no limit, or
    // with either end unselected, the range never counts as too long.
    val terlaluPanjang = maxRangeDays != null && jumlahHari != null && jumlahHari > maxRangeDays
    // Pilih stays disabled until both ends exist and the range fits. It reports the dates but does
    // not call onClose, so the caller must close the dialog itself.
    DatePickerDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(
                enabled = mulai != null && akhir != null && !terlaluPanjang,
                onClick = { if (mulai != null && akhir != null) onRangeSelected(mulai.toString(), akhir.toString()) }
            ) { Text("Pilih") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Batal") } },
    ) {
        // weight(1f) gives the picker the dialog's spare height, leaving room for the warning
        // below it.
        DateRangePicker(state = state, modifier = Modifier.weight(1f))
        if (terlaluPanjang) {
            Text(
                "Rentang paling lama $maxRangeDays hari",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = CommonUiDimens.spacingLg, vertical = CommonUiDimens.spacingXs)
            )
        }
    }
}
