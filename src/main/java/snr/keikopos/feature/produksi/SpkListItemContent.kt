/*
 * Draws one production-order card for each position of a lazy list. The class is built once with
 * the full order list and with the caller's data sources, repositories, callbacks and state
 * holders. Its invoke operator is then called from each list item with that item's index. The call
 * looks up the order, turns its status string into a theme color, and places
 * SpkListSectionItemContent inside a bordered Surface. The section content receives that order,
 * the raw color and every other constructor value exactly as given. The order list is only read
 * here, so sorting or filtering has to happen before construction.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas

/**
 * Renders one SPK row inside a LazyColumn, called as `baris(this, index)` from the list's item
 * content. It holds no state of its own: every MutableState is owned by the caller and handed
 * through unchanged to SpkListSectionItemContent, which is where dialogs and edits read and write
 * them. Adding or renaming a parameter here therefore has to be mirrored in the call below, since
 * the pass-through is by name.
 */
class SpkListItemContent(
    private val items: List<ProductionOrderEntity>,
    private val sumberStok: SumberDataStok,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val sumberProduksi: SumberDataProduksi,
    private val ringkasBahanDelegate: MutableState<Map<String, RingkasBahanSpk>>,
    private val labels: ProductionLabels,
    private val openBahanPanel: (ProductionOrderEntity) -> Unit,
    private val editItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showFormDelegate: MutableState<Boolean>,
    private val startItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showStartDialogDelegate: MutableState<Boolean>,
    private val cancelItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showCancelDialogDelegate: MutableState<Boolean>,
    private val overheadItemsDelegate: MutableState<List<OverheadItem>>,
    private val editOverheadItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showAddOverheadDelegate: MutableState<Boolean>,
    private val showAddBahanDelegate: MutableState<Boolean>,
    private val completeItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showCompleteDialogDelegate: MutableState<Boolean>,
    private val kirimItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showKirimDialogDelegate: MutableState<Boolean>,
    private val terimaItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showTerimaDialogDelegate: MutableState<Boolean>,
    private val bayarItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showBayarDialogDelegate: MutableState<Boolean>,
    private val tutupItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showTutupDialogDelegate: MutableState<Boolean>,
    private val cetakItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showCetakDialogDelegate: MutableState<Boolean>,
    private val returItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showReturDialogDelegate: MutableState<Boolean>,
    private val rekananMap: MutableState<Map<String, String>>,
    private val petaNamaProdukDelegate: MutableState<Map<String, String>>,
    private val riwayatItemDelegate: MutableState<ProductionOrderEntity?>,
    private val riwayatModeDelegate: MutableState<String>,
    private val showRiwayatDialogDelegate: MutableState<Boolean>,
    private val nilaiSerahKirimPerSpkDelegate: MutableState<Map<String, Double>>,
    private val serahTerpakaiPerSpkDelegate: MutableState<Map<String, Double>>,
    private val editingSerahIdDelegate: MutableState<String?>,
    private val editingSerahValueDelegate: MutableState<String>,
    private val repositorySwitcher: RepositorySwitcher,
    private val spkRepo: ProductionOrderRepository,
    private val loadData: suspend () -> Unit,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val materialItemsDelegate: MutableState<List<ProductionMaterialUseEntity>>,
    private val toastLevelDelegate: MutableState<ToastLevel>,
    private val editTahapIdDelegate: MutableState<String?>,
    private val editHargaTahapDelegate: MutableState<String>,
    private val editFeeTahapDelegate: MutableState<String>,
    private val editKirimTahapDelegate: MutableState<String>,
    private val editAdminTahapDelegate: MutableState<String>,
    private val editTglTahapDelegate: MutableState<String>,
    private val editFeeManualDelegate: MutableState<Boolean>,
    private val batalTerimaTahapDelegate: MutableState<ProductionResultEntity?>,
    private val simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit,
) {
    // Called once per visible index. The status color is computed here rather than in
    // SpkListSectionItemContent so the card border and the content share the same value within one
    // composition.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Index comes straight from the lazy list, so
        // items must hold at least as many elements as the count the list was given, or the lookup
        // throws IndexOutOfBoundsException.
        var item = items[index];
        // The status is matched as an exact, case-sensitive string in the branch below, so any
        // spelling difference changes the color. For example, "Completed" or "open " with a
        // trailing space does not match its branch and gets the outline color instead of secondary
        // or primary. Fetching it once into a local keeps the when on a single value for this
        // call.
        var status = item.status;
        // The when maps four known statuses to distinct colorScheme roles: OPEN is primary,
        // IN_PROGRESS is tertiary, COMPLETED is secondary and CANCELLED is error. Any other value
        // falls to outline, so a new status string shows as a neutral card until a branch is added
        // for it. The colors are read from MaterialTheme during composition, so they follow
        // whatever color scheme is active above this list. Reading MaterialTheme also means this
        // lookup can only run inside a composable.
        var statusColor = when (status) {
            "OPEN" -> androidx.compose.material3.MaterialTheme.colorScheme.primary;
            "IN_PROGRESS" -> androidx.compose.material3.MaterialTheme.colorScheme.tertiary;
            "COMPLETED" -> androidx.compose.material3.MaterialTheme.colorScheme.secondary;
            "CANCELLED" -> androidx.compose.material3.MaterialTheme.colorScheme.error;
            else -> androidx.compose.material3.MaterialTheme.colorScheme.outline;
        }

        // The card fills the row width and has 4dp of vertical padding on each side, so two
        // neighbouring cards sit 8dp apart. The corners are rounded at 8dp. The fill is the
        // theme's surfaceVariant passed through isianTegas, and the 1dp border is statusColor
        // passed through garisLembut. SpkListSectionItemContent receives the unmodified
        // statusColor, not the garisLembut result, so any tint applied to the border does not
        // reach the content. Every MutableState is forwarded as the state object itself, not its
        // current value. Writes made inside the section, such as setting an item and raising a
        // show-dialog flag, therefore land in the caller's state and are seen by whatever reads it
        // there.
        androidx.compose.material3.Surface(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp), color = isianTegas(androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant), border = androidx.compose.foundation.BorderStroke(1.dp, garisLembut(statusColor)), content = {
            SpkListSectionItemContent(
                item = item,
                sumberStok = sumberStok,
                scope = scope,
                sumberProduksi = sumberProduksi,
                ringkasBahan = ringkasBahanDelegate,
                statusColor = statusColor,
                labels = labels,
                openBahanPanel = openBahanPanel,
                editItem = editItemDelegate,
                showForm = showFormDelegate,
                startItem = startItemDelegate,
                showStartDialog = showStartDialogDelegate,
                cancelItem = cancelItemDelegate,
                showCancelDialog = showCancelDialogDelegate,
                overheadItems = overheadItemsDelegate,
                editOverheadItem = editOverheadItemDelegate,
                showAddOverhead = showAddOverheadDelegate,
                showAddBahan = showAddBahanDelegate,
                completeItem = completeItemDelegate,
                showCompleteDialog = showCompleteDialogDelegate,
                kirimItem = kirimItemDelegate,
                showKirimDialog = showKirimDialogDelegate,
                terimaItem = terimaItemDelegate,
                showTerimaDialog = showTerimaDialogDelegate,
                bayarItem = bayarItemDelegate,
                showBayarDialog = showBayarDialogDelegate,
                tutupItem = tutupItemDelegate,
                showTutupDialog = showTutupDialogDelegate,
                cetakItem = cetakItemDelegate,
                showCetakDialog = showCetakDialogDelegate,
                returItem = returItemDelegate,
                showReturDialog = showReturDialogDelegate,
                rekananMap = rekananMap,
                petaNamaProduk = petaNamaProdukDelegate,
                riwayatItem = riwayatItemDelegate,
                riwayatMode = riwayatModeDelegate,
                showRiwayatDialog = showRiwayatDialogDelegate,
                nilaiSerahKirimPerSpk = nilaiSerahKirimPerSpkDelegate,
                serahTerpakaiPerSpk = serahTerpakaiPerSpkDelegate,
                editingSerahId = editingSerahIdDelegate,
                editingSerahValue = editingSerahValueDelegate,
                repositorySwitcher = repositorySwitcher,
                spkRepo = spkRepo,
                loadData = loadData,
                snackbarHostState = snackbarHostState,
                materialItems = materialItemsDelegate,
                toastLevel = toastLevelDelegate,
                editTahapId = editTahapIdDelegate,
                editHargaTahap = editHargaTahapDelegate,
                editFeeTahap = editFeeTahapDelegate,
                editKirimTahap = editKirimTahapDelegate,
                editAdminTahap = editAdminTahapDelegate,
                editTglTahap = editTglTahapDelegate,
                editFeeManual = editFeeManualDelegate,
                batalTerimaTahap = batalTerimaTahapDelegate,
                simpanKoreksiTerima = simpanKoreksiTerima,
            )
        })
    }
}
