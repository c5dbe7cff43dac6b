/*
 * Runs the given delete action and suspends until it completes.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteCustomer(deleteCustomer: suspend () -> Unit) = deleteCustomer()
