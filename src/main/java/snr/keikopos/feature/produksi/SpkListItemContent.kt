package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function8
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas

/**
 * Renders one SPK row inside a LazyColumn by implementing the item lambda type directly, so the
 * same instance can be passed wherever a LazyItemScope.(Int) -> Unit item content is expected. It
 * holds no state of its own: every MutableState is owned by the caller and handed through
 * unchanged to SpkItemContent, which is where dialogs and edits read and write them. Adding or
 * renaming a parameter here therefore has to be mirrored in the SpkItemContent call below, since
 * the pass-through is by name.
 */
class SpkListItemContent(
    private val items: List<*>,
    private val sumberStok: SumberDataStok,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val sumberProduksi: SumberDataProduksi,
    private val ringkasBahanDelegate: MutableState<*>,
    private val labels: ProductionLabels,
    private val openBahanPanel: kotlin.jvm.functions.Function1<*, *>,
    private val editItemDelegate: MutableState<*>,
    private val showFormDelegate: MutableState<*>,
    private val startItemDelegate: MutableState<*>,
    private val showStartDialogDelegate: MutableState<*>,
    private val cancelItemDelegate: MutableState<*>,
    private val showCancelDialogDelegate: MutableState<*>,
    private val overheadItemsDelegate: MutableState<*>,
    private val editOverheadItemDelegate: MutableState<*>,
    private val showAddOverheadDelegate: MutableState<*>,
    private val showAddBahanDelegate: MutableState<*>,
    private val completeItemDelegate: MutableState<*>,
    private val showCompleteDialogDelegate: MutableState<*>,
    private val kirimItemDelegate: MutableState<*>,
    private val showKirimDialogDelegate: MutableState<*>,
    private val terimaItemDelegate: MutableState<*>,
    private val showTerimaDialogDelegate: MutableState<*>,
    private val bayarItemDelegate: MutableState<*>,
    private val showBayarDialogDelegate: MutableState<*>,
    private val tutupItemDelegate: MutableState<*>,
    private val showTutupDialogDelegate: MutableState<*>,
    private val cetakItemDelegate: MutableState<*>,
    private val showCetakDialogDelegate: MutableState<*>,
    private val returItemDelegate: MutableState<*>,
    private val showReturDialogDelegate: MutableState<*>,
    private val rekananMap: MutableState<*>,
    private val petaNamaProdukDelegate: MutableState<*>,
    private val riwayatItemDelegate: MutableState<*>,
    private val riwayatModeDelegate: MutableState<*>,
    private val showRiwayatDialogDelegate: MutableState<*>,
    private val nilaiSerahKirimPerSpkDelegate: MutableState<*>,
    private val serahTerpakaiPerSpkDelegate: MutableState<*>,
    private val editingSerahIdDelegate: MutableState<*>,
    private val editingSerahValueDelegate: MutableState<*>,
    private val repositorySwitcher: RepositorySwitcher,
    private val spkRepo: ProductionOrderRepository,
    private val loadData: kotlin.jvm.functions.Function1<*, *>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val materialItemsDelegate: MutableState<*>,
    private val toastLevelDelegate: MutableState<*>,
    private val editTahapIdDelegate: MutableState<*>,
    private val editHargaTahapDelegate: MutableState<*>,
    private val editFeeTahapDelegate: MutableState<*>,
    private val editKirimTahapDelegate: MutableState<*>,
    private val editAdminTahapDelegate: MutableState<*>,
    private val editTglTahapDelegate: MutableState<*>,
    private val editFeeManualDelegate: MutableState<*>,
    private val batalTerimaTahapDelegate: MutableState<*>,
    private val simpanKoreksiTerima: Function8<*, *, *, *, *, *, *, *, *>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    // Called once per visible index. The status color is computed here rather than in
    // SpkItemContent so the card border and the content share the same value within one
    // composition.
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The list is untyped, so this cast throws ClassCastException at composition time if any
        // element is not a ProductionOrderEntity. Index comes straight from the lazy list, so
        // items must hold at least as many elements as the count the list was given, or the lookup
        // throws IndexOutOfBoundsException.
        var item = items[index] as snr.keikopos.db.entities.ProductionOrderEntity;
        // Read once into a local so the border color and the value passed down come from the same
        // status reading.
        var status = item.status;
        // Status is compared as exact, case-sensitive strings. Any other value, including a
        // lowercase variant or a status not listed here, falls back to the outline color instead
        // of failing, so a new status added elsewhere still renders but without its own color
        // until a branch is added here.
        var statusColor = when (status) {
            "OPEN" -> androidx.compose.material3.MaterialTheme.colorScheme.primary;
            "IN_PROGRESS" -> androidx.compose.material3.MaterialTheme.colorScheme.tertiary;
            "COMPLETED" -> androidx.compose.material3.MaterialTheme.colorScheme.secondary;
            "CANCELLED" -> androidx.compose.material3.MaterialTheme.colorScheme.error;
            else -> androidx.compose.material3.MaterialTheme.colorScheme.outline;
        }

        // Each card is a full-width rounded surface with 4dp vertical padding, so adjacent SPK
        // cards sit 8dp apart. The border is tinted from statusColor through garisLembut, so the
        // outline follows the order's status while the fill comes from surfaceVariant through
        // isianTegas and stays the same for every status.
        androidx.compose.material3.Surface(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp), color = isianTegas(androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant), border = androidx.compose.foundation.BorderStroke(1.dp, garisLembut(statusColor)), content = {
            SpkItemContent(
                item = item,
                sumberStok = sumberStok,
                scope = scope,
                sumberProduksi = sumberProduksi,
                ringkasBahanDelegate = ringkasBahanDelegate,
                statusColor = statusColor,
                labels = labels,
                openBahanPanel = openBahanPanel,
                editItemDelegate = editItemDelegate,
                showFormDelegate = showFormDelegate,
                startItemDelegate = startItemDelegate,
                showStartDialogDelegate = showStartDialogDelegate,
                cancelItemDelegate = cancelItemDelegate,
                showCancelDialogDelegate = showCancelDialogDelegate,
                overheadItemsDelegate = overheadItemsDelegate,
                editOverheadItemDelegate = editOverheadItemDelegate,
                showAddOverheadDelegate = showAddOverheadDelegate,
                showAddBahanDelegate = showAddBahanDelegate,
                completeItemDelegate = completeItemDelegate,
                showCompleteDialogDelegate = showCompleteDialogDelegate,
                kirimItemDelegate = kirimItemDelegate,
                showKirimDialogDelegate = showKirimDialogDelegate,
                terimaItemDelegate = terimaItemDelegate,
                showTerimaDialogDelegate = showTerimaDialogDelegate,
                bayarItemDelegate = bayarItemDelegate,
                showBayarDialogDelegate = showBayarDialogDelegate,
                tutupItemDelegate = tutupItemDelegate,
                showTutupDialogDelegate = showTutupDialogDelegate,
                cetakItemDelegate = cetakItemDelegate,
                showCetakDialogDelegate = showCetakDialogDelegate,
                returItemDelegate = returItemDelegate,
                showReturDialogDelegate = showReturDialogDelegate,
                rekananMap = rekananMap,
                petaNamaProdukDelegate = petaNamaProdukDelegate,
                riwayatItemDelegate = riwayatItemDelegate,
                riwayatModeDelegate = riwayatModeDelegate,
                showRiwayatDialogDelegate = showRiwayatDialogDelegate,
                nilaiSerahKirimPerSpkDelegate = nilaiSerahKirimPerSpkDelegate,
                serahTerpakaiPerSpkDelegate = serahTerpakaiPerSpkDelegate,
                editingSerahIdDelegate = editingSerahIdDelegate,
                editingSerahValueDelegate = editingSerahValueDelegate,
                repositorySwitcher = repositorySwitcher,
                spkRepo = spkRepo,
                loadData = loadData,
                snackbarHostState = snackbarHostState,
                materialItemsDelegate = materialItemsDelegate,
                toastLevelDelegate = toastLevelDelegate,
                editTahapIdDelegate = editTahapIdDelegate,
                editHargaTahapDelegate = editHargaTahapDelegate,
                editFeeTahapDelegate = editFeeTahapDelegate,
                editKirimTahapDelegate = editKirimTahapDelegate,
                editAdminTahapDelegate = editAdminTahapDelegate,
                editTglTahapDelegate = editTglTahapDelegate,
                editFeeManualDelegate = editFeeManualDelegate,
                batalTerimaTahapDelegate = batalTerimaTahapDelegate,
                simpanKoreksiTerima = simpanKoreksiTerima,
            )
        })
    }
}
