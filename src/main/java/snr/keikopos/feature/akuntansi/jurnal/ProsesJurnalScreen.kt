/*
 * Renders the screen that starts automatic journal processing for a chosen date range and shows
 * its outcome, plus date helpers for the package. The composable builds a ProsesJurnalViewModel
 * from the current repository and only reads its state. Every user action (picking dates,
 * starting, batalkanJurnal, perbaikiPemetaan) is forwarded to the view model, whose state then
 * drives the progress bar, result counts, missing-mapping rows and error list. Toasts flow one
 * way: state.toastMessage is shown in a snackbar and then handed back through consumeToast. Escape
 * anywhere on the screen calls onBack, and focus is taken at start only when a hardware keyboard
 * is present.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.WinUiCard

/**
 * Function codes kept as a Set so membership checks are direct lookups; duplicates added here
 * would collapse silently.
 */
internal val FUNGSI_AKUN_PROSES_JURNAL = setOf(
    "KAS", "KAS_MASUK", "KAS_KELUAR", "BANK", "BG_BEREDAR",
    "PERSEDIAAN", "STOCK_BARANG_JADI", "STOCK_BAHAN_BAKU",
    "HPP", "BY_STOK",
    "PENJUALAN", "PIUTANG",
    "HUTANG", "HUTANG_PPN", "HUTANG_PPH23", "HUTANG_EXPEDISI", "UANG_MUKA_SUPPLIER",
    "BY_OPERASIONAL",
    "CHARGE_KARTU", "BIAYA_POINT_MEMBER"
)

/**
 * Returns the part of a "code - label" string before the first " - ", trimmed; for example "X01 -
 * Main" gives "X01".
 */
internal fun extractBankKode(bank: String?): String {
    // Null, empty or whitespace-only input yields an empty string rather than null, so callers
    // always get a String.
    if (bank.isNullOrBlank()) return ""
    val idx = bank.indexOf(" - ")
    // The check is idx > 0, not >= 0: a string that starts with " - " has no code before the
    // separator, so the whole trimmed string is returned instead of an empty prefix.
    return if (idx > 0) bank.substring(0, idx).trim() else bank.trim()
}

@Composable
fun ProsesJurnalScreen(onBack: () -> Unit) {
    val repository = LocalRepositorySwitcher.current
    // Keyed on repository, so switching repositories builds a fresh view model and drops its
    // in-flight state; otherwise it survives recomposition.
    val viewModel = remember(repository) { ProsesJurnalViewModel(repository) }
    val state = viewModel.state
    val isWideScreen by AppViewportState.isWideScreenState()

    val snackbarHostState = remember { SnackbarHostState() }
    val mainFocus = remember { FocusRequester() }
    // Remembered per onBack so the handler is not rebuilt each recomposition yet still calls the
    // current callback; only a KeyDown of Escape is consumed, and returning true stops the key
    // from reaching children.
    val onKeyEvent = remember(onBack) {
        { event: KeyEvent ->
            if (event.type != KeyEventType.KeyDown) false
            else when (event.key) {
                Key.Escape -> { onBack(); true }
                else -> false
            }
        }
    }
    // Runs once per entry into the composition.
    LaunchedEffect(Unit) {
        // Wait one frame before requesting focus.
        withFrameNanos { }
        // Without a hardware keyboard, focus is left alone.
        if (AppViewportState.isHardwareKeyboardAvailable()) {
            mainFocus.requestFocus()
        }
    }

    // Restarts whenever the message changes. showSnackbar suspends until the snackbar is
    // dismissed, and only then is consumeToast called. If a new message arrives first, this
    // coroutine is cancelled, so consumeToast is not called for the earlier one.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { msg ->
            snackbarHostState.showSnackbar(message = msg)
            viewModel.consumeToast()
        }
    }

    // Local UI state only; the chosen dates live in the view model.
    var showDateRangePicker by remember { mutableStateOf(false) }

    // The initial values are cut to their first 10 characters (the date part of an ISO string). On
    // selection, the end is cut the same way but the start is passed through as given. The dialog
    // closes either way.
    CommonDateRangePicker(
        isOpen = showDateRangePicker,
        onClose = { showDateRangePicker = false },
        onRangeSelected = { from, to ->
            viewModel.startDate = from
            viewModel.endDate = to.take(10)
            showDateRangePicker = false
        },
        initialStart = state.startDate.take(10),
        initialEnd = state.endDate.take(10),
        maxRangeDays = 366
    )

    // focusRequester sits before focusable so the requester targets this focusable node.
    // onPreviewKeyEvent sees keys before any focused child does, which is what lets Escape work
    // from anywhere.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainFocus)
            .onPreviewKeyEvent(onKeyEvent)
            .focusable()
    ) {
    Column(modifier = Modifier.fillMaxSize()) {
        CommonTopAppBar(
            title = "Proses Jurnal",
            subtitle = "Generate jurnal otomatis dari transaksi",
            onBack = onBack,
            actions = { }
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
        WinUiCard(
            modifier = Modifier.fillMaxWidth(),
            title = "PROSES JURNAL OTOMATIS"
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = "Fungsi ini akan memproses transaksi yang belum tercatat sebagai jurnal dan membuat entri jurnal otomatis berdasarkan kode akun yang sudah dikonfigurasi di Connected Account.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                Spacer(Modifier.height(8.dp))
                Text("Rentang Tanggal:", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)

                ErpOutlinedButton(
                    text = "Pilih range",
                    onClick = { showDateRangePicker = true },
                    leadingIcon = Icons.Default.DateRange
                )
            }
        }

        // Disabled while isProcessing so a second run cannot start on top of the current one; the
        // same flag gates every action button below.
        ErpButton(
            text = if (state.isProcessing) "Memproses…" else "Mulai Proses",
            onClick = { viewModel.processJournals() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isProcessing,
            leadingIcon = Icons.Default.PlayArrow,
            tooltip = "Proses jurnal otomatis dari transaksi pada rentang tanggal di atas"
        )

        // Destruktif: batalkan jurnal otomatis lama di periode ini, lalu proses ulang —
        // jurnal manual tidak disentuh.
        ErpOutlinedButton(
            text = "Batalkan Jurnal Auto",
            onClick = { viewModel.batalkanJurnal() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isProcessing,
            leadingIcon = Icons.Default.Delete,
            isDanger = true,
            tooltip = "Batalkan jurnal otomatis pada periode ini lalu proses ulang — jurnal manual aman"
        )

        if (state.isProcessing) {
            // The lambda form reads state.progress only when drawing, and the value is expected in
            // the 0 to 1 range.
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier.fillMaxWidth()
            )
            Text(state.progressMessage, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Shown only after a run completes; the counts come straight from the view model state.
        if (state.isCompleted) {
            WinUiCard(modifier = Modifier.fillMaxWidth(), title = "HASIL PROSES") {
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        ResultCard("Berhasil", state.processedCount.toString(), successSoft)
                        ResultCard("Error", state.errorCount.toString(), MaterialTheme.colorScheme.error)
                        // Total is derived here, not stored: 12 processed and 3 errors show 15.
                        ResultCard("Total", (state.processedCount + state.errorCount).toString(), MaterialTheme.colorScheme.primary)
                    }

                    // Akun-akun yang hilang — bisa langsung dibuatkan CoA biar jurnal lanjut.
                    if (state.pemetaanHilang.isNotEmpty()) {
                        Text(
                            "Pemetaan akun menunjuk CoA yang hilang — bisa dibuat otomatis:",
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.error
                        )
                        // One row per missing mapping, each fixing only its own entry through
                        // perbaikiPemetaan(ca); the button below calls the no-argument form.
                        state.pemetaanHilang.forEach { ca ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                            ) {
                                // The keterangan suffix is added only when it is not blank, so
                                // rows without it end at the account code.
                                Text(
                                    text = ca.functionCode + " → " + ca.kodeAkun +
                                            (if (ca.keterangan.isNotBlank()) " — ${ca.keterangan}" else ""),
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.weight(1f)
                                )
                                ErpOutlinedButton(
                                    text = "Buat CoA",
                                    onClick = { viewModel.perbaikiPemetaan(ca) },
                                    enabled = !state.isProcessing,
                                    tooltip = "Buat akun ${ca.kodeAkun} di CoA lalu proses jurnal ulang"
                                )
                            }
                        }
                        ErpButton(
                            text = "Buat Semua & Proses Ulang",
                            onClick = { viewModel.perbaikiPemetaan() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isProcessing,
                            leadingIcon = Icons.Default.CheckCircle,
                            tooltip = "Buat semua akun yang hilang lalu jalankan proses jurnal ulang"
                        )
                    }

                    if (state.errors.isNotEmpty()) {
                        Text("Error Details:", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                        // The height cap is required: a LazyColumn inside the verticalScroll
                        // Column would otherwise be measured with unbounded height, which Compose
                        // rejects at runtime.
                        LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                            items(state.errors) { error ->
                                Text(error, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }

        Text(
            "Pastikan Connected Account sudah dikonfigurasi dengan benar sebelum menjalankan proses ini.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        } // end scrollable inner Column
    } // end outer Column

    // Placed last in the Box so it draws over the scrolling content, pinned to the bottom center;
    // the level is read from state at display time.
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
    ) { data ->
        CustomToastSnackbar(snackbarData = data, toastLevel = state.toastLevel)
    }
    } // close Box
}

@Composable
private fun ResultCard(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = color)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Gives the current date in the system time zone as an ISO yyyy-MM-dd string; any exception falls
 * back to a fixed literal date.
 */
internal fun todayDateStr(): String =
    try {
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()
    } catch (e: Exception) { "2024-01-01" }

internal fun formatDateDisplay(dateStr: String): String {
    // Blank input shows "-" instead of trying to parse.
    if (dateStr.isBlank()) return "-"
    return try {
        // Only the first 10 characters are parsed, so a date-time string is shown by its date
        // part.
        val d = LocalDate.parse(dateStr.trim().take(10))
        // Index 0 is an empty placeholder so month.number (1 to 12) indexes the list directly;
        // month 3 and day 5 give "5 Mar" followed by the year.
        val mn = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
        "${d.day} ${mn[d.month.number]} ${d.year}"
    } catch (e: Exception) { dateStr.take(10) }
}

/**
 * Counts days inclusively. The same day on both ends gives 1, and from day 1 to day 31 of one
 * month gives 30 + 1 = 31. A reversed range is clamped to 1, and unparseable input also gives 1,
 * so callers never get zero or a negative count.
 */
internal fun daysBetween(fromDate: String, toDate: String): Int =
    try {
        val f = LocalDate.parse(fromDate.trim().take(10))
        val t = LocalDate.parse(toDate.trim().take(10))
        val d = t.toEpochDays() - f.toEpochDays() + 1L
        if (d < 1L) 1 else d.toInt()
    } catch (e: Exception) { 1 }

/**
 * Shifts the date by dayOffset days through epoch-day arithmetic, so month and year boundaries
 * roll over correctly and negative offsets go backward. Offsets 0 through daysBetween(from, to) -
 * 1 walk every day of that inclusive range. On a parse failure the input string is returned
 * unchanged.
 */
internal fun dateAtDay(fromDate: String, dayOffset: Int): String =
    try {
        val f = LocalDate.parse(fromDate.trim().take(10))
        LocalDate.fromEpochDays(f.toEpochDays() + dayOffset).toString()
    } catch (e: Exception) { fromDate }
