package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ConnectedAccountEntity

/** Pemetaan fungsi sistem ke akun CoA yang dipakai jurnal otomatis. */
class ConnectedAccountRepository(private val db: KeikoDatabase) {

    fun getAll(): Flow<List<ConnectedAccountEntity>> = db.connectedAccountDao().getAll()

    suspend fun getByFunctionCode(functionCode: String): ConnectedAccountEntity? =
        db.connectedAccountDao().selectByFunctionCode(functionCode)

    /** Akun tujuan harus ada di CoA dan tidak terhapus; nama akun diambil dari CoA. */
    suspend fun save(connectedAccount: ConnectedAccountEntity) {
        val akun = db.akunDao().selectByKodeAkun(connectedAccount.kodeAkun.trim())
        require(akun != null && akun.isDeleted == 0) { "Akun ${connectedAccount.kodeAkun} tidak ada di CoA" }
        db.connectedAccountDao().upsert(connectedAccount.copy(kodeAkun = akun.kodeAkun, namaAkun = akun.nama))
    }
}
