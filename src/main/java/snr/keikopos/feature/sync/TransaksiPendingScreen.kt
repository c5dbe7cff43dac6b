/*
 * Lists the transactions that have not been sent yet, lets the user narrow them by a search text
 * and a category chip, and runs a sync round on demand. The list sits in local state and is loaded
 * only twice: once when the screen first composes and again after each manual sync, so rows sent
 * by a background round stay listed until then. The busy flag and the progress come from the
 * BackgroundSyncManager state flows, so the button follows any sync that is already running. The
 * subtitle, the advice text, the chip counts and the visible rows are all worked out again from
 * the same items list on every recomposition.
 */
package snr.keikopos.feature.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.SyncRepository

/**
 * Daftar transaksi yang belum terkirim ke server (baris `isSynced = 0`): ringkasan per kategori,
 * saran, cari dan saring per kategori, dan "Kirim Sekarang" (satu putaran sinkron, lalu daftar
 * dimuat ulang).
 */
@Composable
fun TransaksiPendingScreen(onClose: () -> Unit) {
    // Coroutines launched from the button belong to this composition and are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<STAND_ALONETransaction>>(emptyList()) }
    var cari by remember { mutableStateOf("") }
    // Null means no category filter, which is the state the "Semua" chip selects.
    var kategori by remember { mutableStateOf<KategoriPending?>(null) }
    // Holds the error text of the last manual sync; null hides the error line.
    var pesan by remember { mutableStateOf<String?>(null) }
    val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()
    val progress by BackgroundSyncManager.syncProgress.collectAsState()

    // Replaces the whole list with a fresh query, using a new SyncRepository on each call.
    suspend fun muat() {
        items = SyncRepository(DatabaseHelper.database).getAllUnsyncedTransactions()
    }
    // The Unit key runs the first load once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) { muat() }

    Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        CommonTopAppBar(title = "Transaksi Pending", subtitle = teksRingkasPending(items), onBack = onClose) {
            // While a sync runs, the label shows completed and total counts from the progress
            // flow, and the button is disabled so a second round cannot be started from here.
            CustomButton(
                text = if (isSyncing) "Mengirim… ${progress.completedCount}/${progress.totalCount}" else "Kirim Sekarang",
                onClick = {
                    scope.launch {
                        // Suspends until the round ends, so the reload below already sees the rows
                        // that were marked as sent.
                        BackgroundSyncManager.triggerImmediateSyncAndWait()
                        muat()
                        // Yields null when the last result succeeded or does not exist, so a
                        // successful retry also clears an older error message.
                        pesan = BackgroundSyncManager.lastSyncResult.value?.takeIf { !it.success }?.let { "Gagal kirim: ${it.message}" }
                    }
                },
                icon = Icons.Default.CloudUpload,
                isLoading = isSyncing,
                enabled = !isSyncing,
                fillMaxWidth = false,
            )
        }
        pesan?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        // The advice line is only composed when saranPending returns non-empty text.
        saranPending(items).takeIf { it.isNotEmpty() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        CustomInput(value = cari, onValueChange = { cari = it }, label = "Cari jenis / id / waktu", modifier = Modifier.fillMaxWidth())
        LazyRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // "Semua" counts every pending row, ignoring the search text.
            item { FilterChip(selected = kategori == null, onClick = { kategori = null }, label = { Text("Semua ${items.size}") }) }
            // Tapping the chip that is already selected clears the filter, so each chip toggles.
            items(ringkasKategori(items)) { (k, n) ->
                FilterChip(selected = kategori == k, onClick = { kategori = if (kategori == k) null else k }, label = { Text("${k.label} $n") })
            }
        }
        // weight(1f) gives the card the remaining height, so the LazyColumn scrolls inside it
        // instead of pushing the layout.
        CommonSurfaceCard(Modifier.fillMaxWidth().weight(1f)) {
            LazyColumn(Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm)) {
                // Search and category are applied together on each recomposition; an empty search
                // with a null category shows every row.
                items(saringPending(items, cari, kategori)) { tx ->
                    Row(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingXs), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        Text(tx.type, Modifier.weight(2f), fontWeight = FontWeight.Medium)
                        // The category is worked out again from the type string for every row, the
                        // same way the chips group them.
                        Text(kategoriPending(tx.type).label, Modifier.weight(1f))
                        Text(referensiPending(tx), Modifier.weight(1.5f))
                        Text(tx.id, Modifier.weight(2f), style = MaterialTheme.typography.bodySmall)
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
