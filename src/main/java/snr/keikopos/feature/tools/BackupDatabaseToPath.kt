package snr.keikopos.feature.tools

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.backupDatabaseFile
import snr.keikopos.shared.repository.AksiLog

/** Catat aksi lalu backup file database; hasilnya path backup, atau null kalau gagal. */
suspend fun backupDatabaseToPath(): String? {
    // The action is logged before the backup, so a failed backup still leaves a log entry.
    AksiLog.catat("backup_db", "Database")
    return DatabaseHelper.database.backupDatabaseFile()
}

/** Backup file database tanpa mencatat aksi; hasilnya path backup, atau null kalau gagal. */
private suspend fun backupDatabaseWithoutLog(): String? =
    DatabaseHelper.database.backupDatabaseFile()
