/*
 * Runs the given save action again and suspends until completion.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveCustomerAgain(saveCustomer: suspend () -> Unit) = saveCustomer()
