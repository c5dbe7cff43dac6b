package snr.keikopos.db.dao

import androidx.room.useReaderConnection
import androidx.sqlite.SQLiteStatement
import snr.keikopos.db.KeikoDatabase

/** Baris yang sudah memegang kunci unik (mis. kode) di satu tabel; [isDeleted] 1 = tombstone. */
data class BarisBerkunci(val id: String, val rowVersion: Long, val isDeleted: Int)

/**
 * Versi untuk baris baru yang memakai ulang id tombstone [tombstone]: selalu di atas versi
 * tombstone, supaya sinkronisasi melihatnya sebagai perubahan yang lebih baru.
 */
fun versiSetelahTombstone(rowVersion: Long, tombstone: BarisBerkunci): Long =
    maxOf(rowVersion, tombstone.rowVersion + 1)

/**
 * Siapkan [masukan] untuk di-upsert ke [tabel] dengan kunci unik [kolomKunciAktif] (kolom, nilai).
 * - Kunci dipegang baris aktif lain (id berbeda): null, jangan simpan.
 * - Kunci hanya dipegang tombstone dan [sertakanTombstone]: [tandai] memakai ulang id tombstone.
 * - Selain itu [masukan] apa adanya.
 * Nama tabel/kolom berasal dari kode program; nilai kunci diikat sebagai parameter.
 */
suspend fun <T> KeikoDatabase.siapkanUpsertBerkunci(
    tabel: String,
    kolomKunciAktif: List<Pair<String, Any?>>,
    masukan: T,
    idDari: (T) -> String,
    tandai: (T, BarisBerkunci) -> T,
    sertakanTombstone: Boolean = true,
): T? {
    val idMasukan = idDari(masukan)
    val syarat = kolomKunciAktif.joinToString(" AND ") { (kolom, _) -> "\"$kolom\" = ?" }
    val sql = "SELECT id, rowVersion, isDeleted FROM \"$tabel\" WHERE $syarat ORDER BY isDeleted, rowVersion DESC"
    val pemegang = useReaderConnection { conn ->
        conn.usePrepared(sql) { st ->
            kolomKunciAktif.forEachIndexed { i, (_, nilai) -> st.ikat(i + 1, nilai) }
            buildList { while (st.step()) add(BarisBerkunci(st.getText(0), st.getLong(1), st.getLong(2).toInt())) }
        }
    }
    if (pemegang.any { it.isDeleted == 0 && it.id != idMasukan }) return null
    if (pemegang.any { it.id == idMasukan }) return masukan
    val tombstone = pemegang.firstOrNull { it.isDeleted != 0 } ?: return masukan
    return if (sertakanTombstone) tandai(masukan, tombstone) else masukan
}

private fun SQLiteStatement.ikat(indeks: Int, nilai: Any?) {
    when (nilai) {
        null -> bindNull(indeks)
        is String -> bindText(indeks, nilai)
        is Int -> bindLong(indeks, nilai.toLong())
        is Long -> bindLong(indeks, nilai)
        is Double -> bindDouble(indeks, nilai)
        is Boolean -> bindLong(indeks, if (nilai) 1L else 0L)
        else -> bindText(indeks, nilai.toString())
    }
}
