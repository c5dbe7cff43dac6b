/*
 * Passes the product's kode to loadBOM and suspends until that call returns.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.BarangModel

internal suspend fun BomListLoadBom(loadBOM: suspend (String) -> Unit, barang: BarangModel){
    loadBOM(barang.kode)
}
