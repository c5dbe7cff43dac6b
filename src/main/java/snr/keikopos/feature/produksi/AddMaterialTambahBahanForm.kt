/*
 * Runs the supplied suspending tambahBahan callback once in the caller's coroutine, with nothing
 * added.
 */
package snr.keikopos.feature.produksi

internal suspend fun AddMaterialTambahBahanForm(tambahBahan: suspend () -> Unit){
    tambahBahan()
}
