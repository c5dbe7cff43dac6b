/*
 * Maps function codes to account codes kodeAkun. getAll emits again whenever connected_account
 * changes. The lookup by kodeAkun returns a list of every function code bound to that account.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.ConnectedAccountEntity

@Dao
interface ConnectedAccountDao {
    @Upsert
    suspend fun upsert(connectedAccount: ConnectedAccountEntity)

    @Query("SELECT * FROM connected_account ORDER BY functionCode")
    fun getAll(): Flow<List<ConnectedAccountEntity>>

    /**
     * Returns null when no row has this function code.
     */
    @Query("SELECT * FROM connected_account WHERE functionCode = :functionCode LIMIT 1")
    suspend fun selectByFunctionCode(functionCode: String): ConnectedAccountEntity?

    @Query("SELECT * FROM connected_account WHERE kodeAkun = :kodeAkun ORDER BY functionCode")
    suspend fun selectByKodeAkun(kodeAkun: String): List<ConnectedAccountEntity>
}
