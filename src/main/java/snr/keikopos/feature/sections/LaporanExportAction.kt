/*
 * Defines the body of a coroutine that takes a CoroutineScope and completes with Unit, carrying
 * everything a laporan report action needs: the repository switcher, labels, session manager, file
 * downloader, report type and file name, plus Compose state holders for the filters and the
 * output. The state holders are passed in by reference, so a value written to reportHtml,
 * reportUrl or showViewer is seen by every holder of the same objects. The arity of 2 given to
 * SuspendLambda matches the two parameters of its Function2 signature. The fields below the
 * constructor are working slots that start empty.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.RepositorySwitcher

// Coroutine body of a report action in the laporan menu.
// Holds the state it captures and the values it keeps across suspensions.
internal class LaporanExportAction(
    val repositorySwitcher: RepositorySwitcher,
    val labels: ProductionLabels,
    val sessionManager: SessionManager,
    val type: String,
    val fileName: String,
    val fileDownloader: FileDownloader,
    val selectedReport: MutableState<String>,
    val dari: MutableState<String>,
    val sampai: MutableState<String>,
    val selectedBarang: MutableState<String>,
    val selectedJenis: MutableState<String>,
    val selectedLokasi: MutableState<String>,
    val sembunyikanStokSistem: MutableState<Boolean>,
    val selectedMutasiFilter: MutableState<String>,
    val selectedCustomer: MutableState<String>,
    val selectedSupplier: MutableState<String>,
    val selectedUserId: MutableState<String>,
    val selectedStatus: MutableState<String>,
    val selectedTipeProduksi: MutableState<String>,
    val selectedMinAge: MutableState<String>,
    val selectedUnitId: MutableState<String>,
    val selectedBarcode: MutableState<String>,
    val reportHtml: MutableState<String>,
    val selectedCompareMode: MutableState<Boolean>,
    val selectedAkun: MutableState<String>,
    val reportUrl: MutableState<String>,
    val showViewer: MutableState<Boolean>,
    completion: Continuation<in LaporanExportAction>
) : SuspendLambda(2, completion as Continuation<Any?>), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Each working slot starts at false, null, 0 or 0.0, so a new instance carries nothing over
     * from an earlier run of the same action.
     */
    internal var savedFlag0: Boolean = false
    internal var savedValue1: Any? = null
    internal var savedValue2: Any? = null
    internal var savedValue3: Any? = null
    internal var savedValue4: Any? = null
    internal var savedValue5: Any? = null
    internal var savedValue6: Any? = null
    internal var savedValue7: Any? = null
    internal var savedValue8: Any? = null
    internal var savedValue9: Any? = null
    internal var savedValue10: Any? = null
    internal var savedValue11: Any? = null
    internal var savedValue12: Any? = null
    internal var savedValue13: Any? = null
    internal var savedValue14: Any? = null
    internal var savedValue15: Any? = null
    internal var savedValue16: Any? = null
    internal var savedValue17: Any? = null
    internal var savedValue18: Any? = null
    internal var savedValue19: Any? = null
    internal var savedValue20: Any? = null
    internal var savedValue21: Any? = null
    internal var savedValue22: Any? = null
    internal var savedValue23: Any? = null
    internal var savedValue24: Any? = null
    internal var savedValue25: Any? = null
    internal var savedValue26: Any? = null
    /**
     * The int and the two doubles keep numeric values in their own primitive types instead of
     * boxing them into the Any? slots.
     */
    internal var savedInt0: Int = 0
    internal var savedDouble0: Double = 0.0

    internal var savedDouble1: Double = 0.0
    /**
     * Starts at 0 for every new instance, before it has run any step.
     */
    internal var label: Int = 0
    /**
     * Only this one slot is private, so no code outside this class can read or change it.
     */
    private var savedValue0: Any? = null

}
