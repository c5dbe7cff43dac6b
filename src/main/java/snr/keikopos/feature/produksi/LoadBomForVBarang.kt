/*
 * Loads barang's bill of materials by passing its kode to loadBOM.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.v_BarangModel

suspend fun loadBomForVBarang(loadBOM: suspend (String) -> Unit, barang: v_BarangModel) {
    loadBOM(barang.kode)
}
