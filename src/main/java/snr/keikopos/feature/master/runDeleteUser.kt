/*
 * Calls the given suspend delete lambda and completes when it finishes.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteUser(deleteUser: suspend () -> Unit) = deleteUser()
