/*
 * Runs loadData to completion first, then has the user controller load its data only when
 * isDesktop is true.
 */
package snr.keikopos.feature.master

import snr.keikopos.feature.master.controller.UserController

internal suspend fun runDesktopLoad(loadData: suspend () -> Unit, isDesktop: Boolean, userController: UserController) {
    loadData()
    if (isDesktop) userController.loadData()
}
