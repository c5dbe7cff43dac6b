package snr.keikopos.models

import kotlinx.serialization.Serializable

/** Akun tenant (master) di layanan akun & lisensi, beserta data lisensinya. */
@Serializable
data class UsersMasterModel(
    val uid: String,
    val email: String? = null,
    val nama: String? = null,
    val type: String? = null,
    val expired: String? = null,
    val registered: String? = null,
    val licenseToken: String? = null,
)
