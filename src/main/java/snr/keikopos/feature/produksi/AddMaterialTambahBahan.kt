/*
 * Suspends while it runs the given tambahBahan action once, adding no logic of its own.
 */
package snr.keikopos.feature.produksi

internal suspend fun AddMaterialTambahBahan(tambahBahan: suspend () -> Unit){
    tambahBahan()
}
