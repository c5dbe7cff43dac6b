/*
 * Bundles the barang master screen's dependencies, Compose state holders, focus requesters and
 * action lambdas into one object whose only logic is a single derived getter. Each state field is
 * a reference to a holder the caller created, so when one part writes .value on a holder such as
 * barang or showDeleteConfirm, every other part reading that same holder sees the change and
 * recomposes. The getNum, checkBarang, saveBarang and deleteBarang actions are suspend functions
 * and must run inside a coroutine, such as one launched on scope. resetBarang, lanjutDariHargaJual
 * and onSelectBarang can be called directly from event handlers.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.StockPerLokasi

/** State, fokus dan aksi layar barang yang dibagikan ke bagian form dan daftarnya. */
internal class BarangScreenContext(
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    val barangRepo: BarangRepository,
    val currentTipeUsaha: String,
    val isWideScreen: State<Boolean>,
    val gayaDesktop: Boolean,
    val showList: Boolean,
    val snackbarHostState: SnackbarHostState,
    val toastLevelState: MutableState<ToastLevel>,
    // form
    val barang: MutableState<BarangModel>,
    val isEdit: MutableState<Boolean>,
    val jenisSearchValue: MutableState<TextFieldValue>,
    val supplierSearchValue: MutableState<TextFieldValue>,
    val lokasi: MutableState<String>,
    val stokAwal: MutableDoubleState,
    val stokAwalDiubah: MutableState<Boolean>,
    val batchNoBatch: MutableState<String>,
    val batchTglExpired: MutableState<String>,
    val batchStok: MutableDoubleState,
    val beratSatuanInput: MutableState<String>,
    val ongkosAngkutInput: MutableState<String>,
    val editGambarBlob: MutableState<ByteArray?>,
    val cropImagePath: MutableState<String?>,
    val customerTypes: MutableState<List<CustomerTypeEntity>>,
    val additionalPrices: MutableState<Map<String, Double>>,
    val farmasiKategori: MutableState<String?>,
    val farmasiBentuk: MutableState<String?>,
    val farmasiIndikasi: MutableState<String>,
    val farmasiKomposisi: MutableState<String>,
    val farmasiDosis: MutableState<String>,
    val farmasiAturanPakai: MutableState<String>,
    val farmasiKemasan: MutableState<String?>,
    val farmasiNoRegBpom: MutableState<String>,
    val farmasiHet: MutableState<String>,
    // master & daftar
    val listJenis: MutableState<List<JenisModel>>,
    val listLokasi: MutableState<List<LokasiModel>>,
    val listSupplier: MutableState<List<SupplierModel>>,
    val listBarang: MutableState<List<v_BarangModel>>,
    val filteredBarang: MutableState<List<v_BarangModel>>,
    val searchBarangText: MutableState<String>,
    val tampilTerhapus: MutableState<Boolean>,
    val urutKey: MutableState<String>,
    val urutNaik: MutableState<Boolean>,
    val stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    val varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    val batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    val unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    val hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    val multiPriceMap: MutableState<Map<String, List<BarangMultiPriceModel>>>,
    val farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    // dialog
    val showCariDialog: MutableState<Boolean>,
    val showAddJenisModal: MutableState<Boolean>,
    val showScanner: MutableState<Boolean>,
    val isLoadingNum: MutableState<Boolean>,
    val showCalcHarga: MutableState<Boolean>,
    val showCalcPPN: MutableState<Boolean>,
    val showAdditionalPrices: MutableState<Boolean>,
    val showAddTypeDialog: MutableState<Boolean>,
    val showBeratSatuanDialog: MutableState<Boolean>,
    val showCropDialog: MutableState<Boolean>,
    val showDeleteConfirm: MutableState<Boolean>,
    val showVarian: MutableState<Boolean>,
    val showUnit: MutableState<Boolean>,
    val showMultiPrice: MutableState<Boolean>,
    val showBarcodeDialog: MutableState<Boolean>,
    // fokus
    val focusNama: FocusRequester,
    val focusHPP: FocusRequester,
    val focusHarga: FocusRequester,
    val focusJenis: FocusRequester,
    val focusKode: FocusRequester,
    val focusDisc: FocusRequester,
    val focusSatuan: FocusRequester,
    val focusStok: FocusRequester,
    val focusHargaCustomerPertama: FocusRequester,
    val focusSimpan: FocusRequester,
    // aksi
    val getNum: suspend () -> Unit,
    val checkBarang: suspend () -> Unit,
    val saveBarang: suspend () -> Unit,
    val deleteBarang: suspend () -> Unit,
    val resetBarang: () -> Unit,
    val lanjutDariHargaJual: () -> Unit,
    val onSelectBarang: (v_BarangModel) -> Unit,
) {
    // Reads toastLevelState.value on every access instead of caching it, so callers always get the
    // current level, and a composable that reads it recomposes when the level changes. It has only
    // a getter, so changing the level must go through toastLevelState.
    val toastLevel: ToastLevel get() = toastLevelState.value
}
