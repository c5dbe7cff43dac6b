package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

// Small state accessors used by the screen's list, form and filter sections to read and
// write remembered state.

private var perHalaman: Int by perHalamanDelegate
/**
 * These top-level properties are private, so only code in this file sees them. Each var reads and
 * writes through its delegate's getValue and setValue operators. A delegated property has no
 * backing field of its own, so the value lives wherever the delegate keeps it.
 */
private var halaman: Int by halamanDelegate
private var lokasiExpanded: Boolean by lokasiExpandedDelegate
private var kategoriExpanded: Boolean by kategoriExpandedDelegate
private var bentukExpanded: Boolean by bentukExpandedDelegate
private var kemasanExpanded: Boolean by kemasanExpandedDelegate
private var tipeExpanded: Boolean by tipeExpandedDelegate

/**
 * Declared as val, so this file can only read it. Its delegate needs only a getValue operator, and
 * nothing here can change the value.
 */
private val isWideScreen: Boolean by isWideScreenDelegate
private var toastLevel: ToastLevel by toastLevelDelegate
private var listJenis: List<JenisModel> by listJenisDelegate
private var listLokasi: List<LokasiModel> by listLokasiDelegate
private var listSupplier: List<SupplierModel> by listSupplierDelegate
private var listBarang: List<v_BarangModel> by listBarangDelegate
private var filteredBarang: List<v_BarangModel> by filteredBarangDelegate
private var stockMap: Map<String, List<StockPerLokasi>> by stockMapDelegate
private var varianStockMap: Map<String, List<Pair<String, Double>>> by varianStockMapDelegate
private var batchStockMap: Map<String, List<Triple<String, String, Double>>> by batchStockMapDelegate
private var unitStockMap: Map<String, Pair<Int, Double>> by unitStockMapDelegate
private var hargaCustomerMap: Map<String, List<Pair<String, Double>>> by hargaCustomerMapDelegate
private var multiPriceMap: Map<String, List<BarangMultiPriceModel>> by multiPriceMapDelegate
private var farmasiMap: Map<String, BarangFarmasiEntity> by farmasiMapDelegate
private var searchBarangText: String by searchBarangTextDelegate
private var tampilTerhapus: Boolean by tampilTerhapusDelegate
private var urutKey: String by urutKeyDelegate
private var urutNaik: Boolean by urutNaikDelegate
private var farmasiKategori: String by farmasiKategoriDelegate
private var farmasiBentuk: String by farmasiBentukDelegate
private var farmasiIndikasi: String by farmasiIndikasiDelegate
private var farmasiKomposisi: String by farmasiKomposisiDelegate
private var farmasiDosis: String by farmasiDosisDelegate
