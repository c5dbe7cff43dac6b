/*
 * Uses the same order as runDesktopLoad: loadData finishes before the controller load, which runs
 * only on desktop.
 */
package snr.keikopos.feature.master

import snr.keikopos.feature.master.controller.UserController

internal suspend fun runInitialLoad(loadData: suspend () -> Unit, isDesktop: Boolean, userController: UserController) {
    loadData()
    if (isDesktop) userController.loadData()
}
