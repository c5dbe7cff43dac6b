/*
 * Runs a stock recount either through a server endpoint or directly on the local database, and
 * returns both outcomes as the same Hasil shape. The remote path posts to a URL that carries the
 * terapkan flag, reads the body, rejects non-2xx statuses, then reads the JSON object field by
 * field. Absent or unparsable fields fall back to zero, empty text or the requested flag. The
 * local path copies a report from HitungUlangStok field by field. Both paths turn any exception
 * except coroutine cancellation into a Hasil with sukses = false.
 */
package snr.keikopos.services

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.HitungUlangStok

/**
 * Menjalankan fitur "Hitung Ulang Stok": lewat endpoint server ([jalankan]) atau langsung di
 * database perangkat ini ([jalankanLokal]). Flag `terapkan` menentukan apakah hasilnya ditulis.
 */
object HitungUlangStokService {

    /**
     * One sample changed row; in the remote path, missing or non-numeric fields become "" or 0.0.
     */
    data class Baris(
        val kode: String,
        val lokasi: String,
        val jangkar: String,
        val stokLama: Double,
        val stokBaru: Double
    )

    /**
     * Every counter defaults to 0 and contoh to empty, so a failure result carries only sukses =
     * false and pesan.
     */
    data class Hasil(
        val sukses: Boolean,
        val pesan: String,
        val terapkan: Boolean = false,
        val hidup: Int = 0,
        val berubah: Int = 0,
        val berjangkarOpname: Int = 0,
        val stokTetap: Int = 0,
        val negatifHasilHitung: Int = 0,
        val stokNaik: Int = 0,
        val stokTurun: Int = 0,
        val epoch: Long = 0L,
        val contoh: List<Baris> = emptyList()
    )

    /**
     * Memanggil `POST [baseUrl]/api/Stock/HitungUlang`; [baseUrl] tanpa slash di akhir.
     */
    suspend fun jalankan(
        email: String,
        baseUrl: String,
        client: HttpClient,
        terapkan: Boolean
    ): Hasil {
        /**
         * terapkan is rendered as "true" or "false". A baseUrl that ends in a slash would produce
         * "//api".
         */
        val url = "$baseUrl/api/Stock/HitungUlang?terapkan=$terapkan"
        return try {
            val respons = client.post(url) {
                method = HttpMethod.Post
            }
            // The body is read before the status check so that a rejection message can include up
            // to its first 200 characters.
            val teks = respons.bodyAsText()
            if (respons.status.value !in 200..299) {
                // This return leaves jalankan directly from inside the try.
                return Hasil(false, "Server menolak hitung ulang (status ${respons.status.value}): ${teks.take(200)}")
            }
            // If the top-level JSON is not an object, this throws, and the generic catch reports
            // it as a connection failure.
            val obj = Json.parseToJsonElement(teks).jsonObject
            // Reads the primitive's text content, so 5 and "5" both give 5. Values like 12.5, null
            // or "abc" give 0. A non-primitive value throws.
            fun angka(k: String): Int = obj[k]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            fun angkaPanjang(k: String): Long = obj[k]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L
            // An absent key gives an empty list. A value that is not an array, or an element that
            // is not an object, throws.
            val contoh = obj["contohPerubahan"]?.jsonArray?.map { e ->
                val o = e.jsonObject
                Baris(
                    kode = o["kode"]?.jsonPrimitive?.content ?: "",
                    lokasi = o["lokasi"]?.jsonPrimitive?.content ?: "",
                    jangkar = o["jangkar"]?.jsonPrimitive?.content ?: "",
                    stokLama = o["stokLama"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0,
                    stokBaru = o["stokBaru"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0
                )
            } ?: emptyList()
            Hasil(
                sukses = true,
                pesan = obj["pesan"]?.jsonPrimitive?.content ?: "Selesai",
                terapkan = obj["terapkan"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: terapkan,
                hidup = angka("hidup"),
                berubah = angka("berubah"),
                berjangkarOpname = angka("berjangkarOpname"),
                stokTetap = angka("stokTetap"),
                negatifHasilHitung = angka("negatifHasilHitung"),
                stokNaik = angka("stokNaik"),
                stokTurun = angka("stokTurun"),
                epoch = angkaPanjang("epoch"),
                contoh = contoh
            )
        } catch (c: CancellationException) {
            // Rethrown so a cancelled caller stops instead of receiving a failed Hasil.
            throw c
        } catch (t: Exception) {
            // This catches everything else thrown here, including malformed JSON; coroutine
            // cancellation is rethrown above. Callers therefore get a failed Hasil instead of a
            // propagated exception.
            Hasil(false, "Gagal menghubungi server: ${t.message ?: t::class.simpleName ?: "tidak diketahui"}")
        }
    }

    /**
     * Menjalankan hitung ulang stok langsung di database perangkat ini lewat [HitungUlangStok].
     */
    suspend fun jalankanLokal(terapkan: Boolean): Hasil = try {
        // Runs against the shared DatabaseHelper.database.
        val laporan = HitungUlangStok.hitungUlangStokDariDokumen(
            DatabaseHelper.database,
            terapkan,
            true
        )
        // terapkan comes from the report, not from the argument, so the result shows what the
        // recount actually did.
        Hasil(
            sukses = true,
            pesan = laporan.pesan,
            terapkan = laporan.terapkan,
            hidup = laporan.hidup,
            berubah = laporan.berubah,
            berjangkarOpname = laporan.berjangkarOpname,
            stokTetap = laporan.stokTetap,
            negatifHasilHitung = laporan.negatifHasilHitung,
            stokNaik = laporan.stokNaik,
            stokTurun = laporan.stokTurun,
            epoch = laporan.epoch,
            contoh = laporan.contohPerubahan.map { Baris(it.kode, it.lokasi, it.jangkar, it.stokLama, it.stokBaru) }
        )
    } catch (c: CancellationException) {
        // Cancellation must propagate before the generic Exception catch can swallow it.
        throw c
    } catch (t: Exception) {
        // Every other exception becomes a failed Hasil; cancellation is rethrown above.
        Hasil(false, "Gagal menghitung di perangkat ini: ${t.message ?: t::class.simpleName ?: "tidak diketahui"}")
    }
}
