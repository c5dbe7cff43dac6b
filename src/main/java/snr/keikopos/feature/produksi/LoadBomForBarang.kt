/*
 * Loads found's bill of materials by passing its kode to loadBOM.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.BarangModel

suspend fun loadBomForBarang(loadBOM: suspend (String) -> Unit, found: BarangModel) {
    loadBOM(found.kode)
}
