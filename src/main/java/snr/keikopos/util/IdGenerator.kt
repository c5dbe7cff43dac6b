package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong

/** Nomor transaksi: awalan jenis + "yyMMddHHmmss" + urutan 3 angka di dalam detik yang sama. */
object IdGenerator {
    private val FORMAT = DateTimeFormatter.ofPattern("yyMMddHHmmss")
    private val terakhir = AtomicLong(0)

    fun generateTrxNo(type: TransactionType): String {
        // Nomor naik terus dalam satu proses: dua panggilan pada detik yang sama dapat urutan berbeda.
        val detik = LocalDateTime.now().format(FORMAT).toLong() * 1000
        val nilai = terakhir.updateAndGet { maxOf(it + 1, detik) }
        return type.kode + (nilai / 1000).toString() + (nilai % 1000).toString().padStart(3, '0')
    }
}
