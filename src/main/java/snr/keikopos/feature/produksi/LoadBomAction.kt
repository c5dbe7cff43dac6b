/*
 * Loads a product's bill of materials by passing its code to the given loader.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.BarangModel

suspend fun loadBomAction(
    loadBOM: suspend (String) -> Unit,
    brg: BarangModel
) = loadBOM(brg.kode)
