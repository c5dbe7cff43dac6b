/*
 * Holds the login dialog state: whether it is shown, the users to pick from, the chosen user,
 * typed password and error text.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.UserEntity

data class AuthState(
    val isAuthVisible: Boolean = false,
    val authUsers: List<UserEntity> = emptyList(),
    val selectedAuthUser: UserEntity? = null,
    val authPasswordInput: String = "",
    val authErrorMessage: String? = null
)
