package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.PeriodStatusEntity
import snr.keikopos.util.DateTimeUtils

/**
 * Saldo akun per periode bulanan dan tutup bukunya. Periode yang ditutup terkunci: jurnal
 * bertanggal di dalamnya tidak bisa dibuat, diubah, dihapus atau dipulihkan.
 */
class SaldoAkunRepository(private val db: KeikoDatabase, private val jurnalRepository: JurnalRepository) {

    fun getPeriodStatuses(): Flow<List<PeriodStatusEntity>> = db.periodStatusDao().getAll()

    suspend fun isPeriodClosed(bulan: Int, tahun: Int): Boolean = db.periodStatusDao().select(bulan, tahun)?.isClosed == 1

    /** Tolak tanggal (millis) yang periodenya sudah ditutup: [PeriodeTerkunciException]. */
    suspend fun ensurePeriodEditable(tanggalMs: Long) =
        jurnalRepository.ensurePeriodEditable(DateTimeUtils.millisKeStringTanggal(tanggalMs))

    /** Saldo awal, mutasi dan saldo akhir setiap akun dalam periode [bulan]/[tahun]. */
    suspend fun getSaldoPeriode(bulan: Int, tahun: Int): List<NeracaMutasiItem> {
        val awal = java.time.LocalDate.of(tahun, bulan, 1)
        val zona = java.time.ZoneId.systemDefault()
        return LaporanAkuntansiRepository(db).getNeracaMutasi(
            awal.atStartOfDay(zona).toInstant().toEpochMilli(),
            awal.plusMonths(1).minusDays(1).atStartOfDay(zona).toInstant().toEpochMilli(),
        )
    }

    /** Tutup buku [bulan]/[tahun]: periode itu terkunci. */
    suspend fun tutupPeriode(bulan: Int, tahun: Int, userId: String) {
        val now = System.currentTimeMillis()
        db.periodStatusDao().upsert(PeriodStatusEntity(bulan, tahun, 1, now, userId, now))
    }

    /** Buka kembali periode; hanya periode tertutup terakhir yang boleh dibuka. */
    suspend fun bukaPeriode(bulan: Int, tahun: Int) {
        val terakhir = db.periodStatusDao().lastClosed()
        check(terakhir != null && terakhir.bulan == bulan && terakhir.tahun == tahun) {
            "Hanya periode tertutup terakhir yang bisa dibuka kembali"
        }
        db.periodStatusDao().upsert(terakhir.copy(isClosed = 0, rowVersion = System.currentTimeMillis(), isSynced = 0))
    }
}
