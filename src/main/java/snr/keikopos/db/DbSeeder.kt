package snr.keikopos.db

import snr.keikopos.data.HakAksesKeys
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.RepositorySwitcher

/** Data awal darurat untuk tenant yang DB-nya belum punya user. */
object DbSeeder {
    /**
     * Level Admin dengan semua izin dan user `admin` (password `admin`) dibuat bila belum ada,
     * supaya tenant baru bisa masuk lalu mengganti password dan menambah user sendiri.
     */
    suspend fun seedNewTenant(db: KeikoDatabase, switcher: RepositorySwitcher) {
        val sekarang = System.currentTimeMillis()
        if (db.hakAksesDao().getByLevel("Admin") == null) {
            db.hakAksesDao().upsert(
                HakAksesEntity("Admin", "Admin", HakAksesKeys.allKeys.joinToString(",", "[", "]") { "\"$it\"" }, sekarang)
            )
        }
        if (switcher.getLocalUserRepository().getActiveUsers().isEmpty()) {
            db.userDao().upsert(UserEntity("ADMIN", "ADMIN", "admin", "admin", "Admin", sekarang))
        }
    }
}
