/*
 * Builds the authorization prompt for this screen. It loads the active users and every
 * access-right row, keeps users whose level has the "Editing" permission, and copies them into
 * UserEntity objects. It then opens the auth dialog with the first user preselected and the
 * password and error cleared.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

internal suspend fun ReturJualViewModel.checkAuthorization() {
    val allUsers = userRepository.getActiveUsers()
    val allHakAkses = hakAksesRepository.getAllHakAkses()
    
    // Levels whose access rights include the 'Editing' permission
    val authorizedLevels = allHakAkses
        .filter { it.hasPermission("Editing") }
        .map { it.level }
    
    // A null user level is compared as an empty string, so such a user is kept only if an
    // authorized level is also empty.
    val authUsers = allUsers.filter { 
        authorizedLevels.contains(it.level ?: "") 
    }
    
    val authUsersEntities = authUsers.map { 
        UserEntity(
            id = it.id,
            userId = it.userId,
            userName = it.userName,
            password = it.password,
            level = it.level ?: "",
            rowVersion = it.rowVersion,
            isDeleted = it.isDeleted,
            0
        )
    }
    
    // Default select first user if available
    val initialUser = authUsersEntities.firstOrNull()
    
    // If no user qualifies, the dialog still opens, with an empty list and no user selected.
    state = state.copy(
        authState = state.authState.copy(
            isAuthVisible = true,
            authUsers = authUsersEntities,
            selectedAuthUser = initialUser,
            authPasswordInput = "",
            authErrorMessage = null
        )
    )
}
