package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.AkunCategoryDao
import snr.keikopos.db.dao.AkunDao
import snr.keikopos.db.dao.AkunGroupDao
import snr.keikopos.db.dao.AkunHeaderDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.PeriodStatusDao
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.PeriodStatusEntity
import snr.keikopos.db.dao.EDCDao
import snr.keikopos.db.dao.BiayaDao
import snr.keikopos.db.entities.EDCEntity
import snr.keikopos.db.entities.BiayaEntity

/** Database Room satu tenant (satu berkas per email pemilik). */
@Database(
    entities = [
        UserEntity::class,
        HakAksesEntity::class,
        PerusahaanEntity::class,
        AkunEntity::class,
        AkunHeaderEntity::class,
        AkunGroupEntity::class,
        AkunCategoryEntity::class,
        ConnectedAccountEntity::class,
        JurnalHeadEntity::class,
        JurnalDetailEntity::class,
        PeriodStatusEntity::class,
        EDCEntity::class,
        BiayaEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class KeikoDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun hakAksesDao(): HakAksesDao
    abstract fun perusahaanDao(): PerusahaanDao
    abstract fun akunDao(): AkunDao
    abstract fun akunHeaderDao(): AkunHeaderDao
    abstract fun akunGroupDao(): AkunGroupDao
    abstract fun akunCategoryDao(): AkunCategoryDao
    abstract fun connectedAccountDao(): ConnectedAccountDao
    abstract fun jurnalHeadDao(): JurnalHeadDao
    abstract fun jurnalDetailDao(): JurnalDetailDao
    abstract fun periodStatusDao(): PeriodStatusDao
    abstract fun edcDao(): EDCDao
    abstract fun biayaDao(): BiayaDao
}
