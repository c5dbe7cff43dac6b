/*
 * Runs the given save action and suspends until it completes.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveCustomer(saveCustomer: suspend () -> Unit) = saveCustomer()
