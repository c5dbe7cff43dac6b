/*
 * Screen that recounts stock from documents in two modes: a check that only reports differences,
 * and a repair that overwrites stock once the user confirms in a dialog. Both modes go through
 * `jalankan`, which shows the busy bar and runs `panggil` on the IO dispatcher. `panggil` picks
 * local or server work from the session's operation mode. The returned `Hasil` is kept in `hasil`
 * to draw the result card, written to the action log and announced in a snackbar. The busy state
 * also disables both buttons, so only one run is in progress from this screen at a time.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.HitungUlangStokService
import snr.keikopos.shared.repository.AksiLog

/**
 * Hitung ulang stok dari dokumen: periksa dulu (tanpa perbaikan), lalu hitung ulang dengan perbaikan.
 * Di mode mandiri dihitung di DB perangkat ini; di mode LAN/awan oleh server.
 */
@Composable
fun PerbaikiStokScreen(onBack: () -> Unit) {
    // Screen-local state: `toastLevel` colours the snackbar, `sibuk` drives both the progress bar
    // and the disabled buttons, and `hasil` stays null until the first run finishes, so no result
    // card shows before that.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val sibuk = remember { mutableStateOf(false) }
    var hasil by remember { mutableStateOf<HitungUlangStokService.Hasil?>(null) }
    var konfirmasi by remember { mutableStateOf(false) }

    // The session is read on every call, not captured once, so a mode change between runs is
    // picked up. Only the exact value "STAND_ALONE" runs the recount locally. Any other mode sends
    // the user's email (empty string when null) to the server at `BaseUrl.BASE_URL`, using the
    // shared HTTP client.
    val panggil: suspend (Boolean) -> HitungUlangStokService.Hasil = { perbaiki ->
        val sesi = SessionManager.getInstance()
        if (sesi.operationMode == "STAND_ALONE") {
            HitungUlangStokService.jalankanLokal(perbaiki)
        } else {
            HitungUlangStokService.jalankan(sesi.muEmail.orEmpty(), BaseUrl.BASE_URL, RepositoryHelper.defaultHttpClient, perbaiki)
        }
    }
    // A single entry point for both buttons: `perbaiki` false only checks, true also applies the
    // recount. The same `panggil` lambda is handed to the matching wrapper, so the local/server
    // choice stays in one place.
    fun jalankan(perbaiki: Boolean) {
        scope.launch {
            setSibuk(sibuk, true)
            // The recount runs off the UI thread. The busy flag is set before this call and
            // cleared after it, so the bar and the disabled buttons span exactly the time the call
            // takes.
            val h = withContext(Dispatchers.IO) {
                if (perbaiki) panggilHitungUlangDenganPerbaikan(panggil) else panggilHitungUlangTanpaPerbaikan(panggil)
            }
            setSibuk(sibuk, false)
            hasil = h
            // Every run is logged, failed ones included, with the number of changed items as the
            // count and the mode in the detail text.
            AksiLog.catat("hitung_ulang_stok", "Stock", n = h.berubah, detail = "perbaiki=$perbaiki", status = if (h.sukses) "sukses" else "gagal", pesan = h.pesan)
            // Snackbar level, traced: `sukses` false gives Danger. `sukses` true with `berubah` 3
            // and `terapkan` false (differences found but not written) gives Warning. `berubah` 0,
            // or differences that were applied, gives Success.
            lapor(scope, toastLevel, snackbarHostState, h.pesan, if (!h.sukses) ToastLevel.Danger else if (h.berubah > 0 && !h.terapkan) ToastLevel.Warning else ToastLevel.Success)
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Perbaiki Stok", subtitle = "Hitung ulang stok dari dokumen", onBack = onBack)
            // Shown only while a run is in progress. It sits outside the scrolling column, so it
            // stays under the top bar.
            if (sibuk.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            ) {
                CommonSurfaceCard(Modifier.widthIn(max = 760.dp).fillMaxWidth(), contentPadding = CommonUiDimens.spacingMd) {
                    Text("Hitung Ulang Stok", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Stok tiap barang per lokasi dihitung lagi dari stok awal atau opname terakhir ditambah " +
                            "penjualan, pembelian, retur, transfer, pecah stok dan penggunaan.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(Modifier.padding(top = CommonUiDimens.spacingSm), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        // The check runs at once with no dialog, since it changes nothing.
                        CustomButton(
                            "Periksa",
                            onClick = { jalankan(false) },
                            icon = Icons.Default.Search,
                            enabled = !sibuk.value,
                            fillMaxWidth = false,
                            variant = CustomButtonVariant.Neutral,
                        )
                        // The repair button does not run anything itself. It only raises
                        // `konfirmasi`, and the actual run starts from the dialog's confirm.
                        CustomButton(
                            "Hitung Ulang & Perbaiki",
                            onClick = { konfirmasi = true },
                            icon = Icons.Default.Build,
                            enabled = !sibuk.value,
                            fillMaxWidth = false,
                        )
                    }
                }
                // The card appears after the first finished run and is replaced by each later one.
                // The message line is shown even when the run failed.
                hasil?.let { h ->
                    CommonSurfaceCard(Modifier.widthIn(max = 760.dp).fillMaxWidth(), contentPadding = CommonUiDimens.spacingMd) {
                        Text(h.pesan, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        // The counters only show on success. "berbeda" is `berubah`, split into
                        // `stokNaik` and `stokTurun`.
                        if (h.sukses) {
                            Text(
                                "Diperiksa ${h.hidup} • berbeda ${h.berubah} (naik ${h.stokNaik}, turun ${h.stokTurun}) • " +
                                    "tetap ${h.stokTetap} • dari opname ${h.berjangkarOpname} • minus ${h.negatifHasilHitung}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Each sample row shows item code at location, old → new stock, and the
                        // anchor the recount started from. When `contoh` is empty, no rows are
                        // drawn.
                        h.contoh.forEach { b ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Text("${b.kode} @ ${b.lokasi}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                                Text(
                                    "${formatInputNumber(b.stokLama)} → ${formatInputNumber(b.stokBaru)}  (${b.jangkar})",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        }
        // The snackbar content reads `toastLevel.value` at display time, so the level must be set
        // before the message is shown.
        SnackbarHost(
            snackbarHostState,
            Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
        ) { CustomToastSnackbar(it, toastLevel.value) }
    }

    // Both buttons of the dialog clear `konfirmasi` first. Confirm then starts the repair run, so
    // the dialog cannot stay open during it.
    if (konfirmasi) {
        CustomDialog(
            title = "Perbaiki stok?",
            message = "Stok yang berbeda dari hitungan dokumen akan ditimpa dengan hasil hitung ulang.",
            confirmText = "Perbaiki",
            type = DialogType.WARNING,
            onDismiss = { konfirmasi = false },
            onConfirm = {
                konfirmasi = false
                jalankan(true)
            },
        )
    }
}
