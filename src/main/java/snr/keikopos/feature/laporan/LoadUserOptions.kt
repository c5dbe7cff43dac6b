/*
 * Fetches the active users through the user DAO and stores them in userOptions for the cashier
 * filter.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity

/**
 * Load user aktif untuk filter kasir.
 */
internal suspend fun loadUserOptions(
    db: KeikoDatabase,
    userOptions: MutableState<List<UserEntity>>
) {
    val list = db.userDao().getActiveUsers()
    userOptions.value = list
}
