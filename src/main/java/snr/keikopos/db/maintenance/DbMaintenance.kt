package snr.keikopos.db.maintenance

import androidx.room.useReaderConnection
import snr.keikopos.db.KeikoDatabase

/** Tabel yang terisi saat login master sendiri (akun, hak akses, profil), bukan data usaha. */
private val TABEL_SESI = setOf("users", "hak_akses", "perusahaan", "room_master_table", "sqlite_sequence", "android_metadata")

/** Benar bila DB belum berisi data usaha apa pun (hanya tabel sesi yang terisi). */
suspend fun databaseLokalKosong(db: KeikoDatabase): Boolean = db.useReaderConnection { conn ->
    val tabel = conn.usePrepared("SELECT name FROM sqlite_master WHERE type = 'table'") { st ->
        buildList { while (st.step()) add(st.getText(0)) }
    }.filter { it !in TABEL_SESI }
    tabel.all { nama ->
        conn.usePrepared("SELECT EXISTS (SELECT 1 FROM \"$nama\")") { st -> st.step() && st.getLong(0) == 0L }
    }
}

/** Nama cadangan sidecar (-wal/-shm) DB yang disingkirkan: `<sidecar>.lama-<stamp>`. */
fun namaSidecarCadangan(sidecar: String, stamp: Long): String = "$sidecar.lama-$stamp"
