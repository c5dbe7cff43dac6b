package snr.keikopos.services

/** Entitas yang gagal pada satu aksi force sync: nama, jumlah kegagalan, pesan. */
data class ForceSyncError(val entity: String, val count: Int, val message: String)

/** Hasil aksi Force Sync terakhir yang ditampilkan layar Force Sync. */
data class ForceSyncReport(
    val action: String,
    val success: Boolean,
    val message: String,
    val errors: List<ForceSyncError> = emptyList(),
)
