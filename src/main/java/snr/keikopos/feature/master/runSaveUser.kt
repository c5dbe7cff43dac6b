/*
 * Calls the given suspend save lambda and completes when it finishes.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveUser(saveUser: suspend () -> Unit) = saveUser()
