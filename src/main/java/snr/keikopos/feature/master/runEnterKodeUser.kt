/*
 * Suspends until the supplied enterKodeUser step has finished.
 */
package snr.keikopos.feature.master

internal suspend fun runEnterKodeUser(enterKodeUser: suspend () -> Unit) = enterKodeUser()
