/*
 * Hands control to the given ingredient-adding callback and returns whatever it returns.
 */
package snr.keikopos.feature.produksi

suspend fun addBahanAction(
    tambahBahan: suspend () -> Unit
) = tambahBahan()
