package snr.keikopos.services

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.RemoteAuthRepository

/** Layanan akun & lisensi untuk layar yang tidak memegang repository sendiri. */
class AuthService(
    private val repository: AuthRepository = RemoteAuthRepository(RepositoryHelper.defaultHttpClient, BaseUrl.ROOT_URL),
) {
    /** Data lisensi terbaru akun [email]; null bila server tidak mengenali akun itu. */
    suspend fun refreshLicense(email: String): UsersMasterModel? =
        repository.refreshLicense(email).takeIf { it.uid.isNotBlank() }
}
