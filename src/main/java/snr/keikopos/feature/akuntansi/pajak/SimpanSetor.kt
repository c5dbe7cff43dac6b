/*
 * Turns a filled deposit form into a saved journal entry and reports the outcome through shared
 * Compose state. simpanSetor first checks that the date's period is editable. It then builds the
 * journal lines with AturanSetorPajak and writes one head with numbered details through the
 * journal repository. Last, it bumps a reload counter. Each outcome except cancellation ends in
 * kabari, which sets the toast text and its level.
 */
package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.feature.laporan.pajak.AturanSetorPajak
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SaldoAkunRepository
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Simpan setoran sebagai jurnal: head sumber `SetorPajak` + baris dari [AturanSetorPajak].
 * Baris buku besar baru masuk saat Proses Jurnal dijalankan untuk tanggal itu.
 * Periode terkunci / setoran kosong → toast.
 */
suspend fun simpanSetor(
    f: FormSetor,
    jumlah: Double,
    switcher: RepositorySwitcher,
    saldoAkunRepo: SaldoAkunRepository,
    sessionManager: SessionManager,
    periodeState: MutableState<PeriodeSetor>,
    muatUlangState: MutableIntState,
    tingkatPesanState: MutableState<ToastLevel>,
    pesanState: MutableState<String?>,
) {
    try {
        // Date conversion and the period check run first, so a bad date or a locked period stops
        // the save before any ID or row is made.
        val tanggalMs = tanggalKeMillis(f.tanggal)
        saldoAkunRepo.ensurePeriodEditable(tanggalMs)

        // kasBank is split as "code - name": "1101 - Kas Kecil" gives code 1101 and name Kas
        // Kecil, while a value without the separator is used as both code and name.
        val kasKode = f.kasBank.substringBefore(" - ").trim()
        val kasNama = f.kasBank.substringAfter(" - ", kasKode).trim()
        val baris = AturanSetorPajak.barisJurnal(
            kewajibanKode = f.akunKode,
            kewajibanNama = f.akunNama,
            kasBankKode = kasKode,
            kasBankNama = kasNama,
            jumlah = jumlah,
            jenis = f.jenis,
            periode = periodeState.value,
            ntpn = f.ntpn,
        )
        // An empty line list stops here with a warning, so a head without details is never saved.
        if (baris.isEmpty()) {
            kabari(pesanState, tingkatPesanState, "Setoran kosong tidak disimpan.", ToastLevel.Warning)
            return
        }
        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val periode = periodeState.value
        val keteranganAuto = AturanSetorPajak.keteranganHead(f.jenis, periode, f.ntpn)
        // A non-blank note is trimmed and added after "; " to the generated description.
        val keterangan = if (f.catatan.isBlank()) keteranganAuto else "$keteranganAuto; ${f.catatan.trim()}"
        val head = JurnalHeadEntity(
            id = trxNo,
            noTrx = trxNo,
            tanggal = lengkapiTanggal(f.tanggal),
            tipe = "Setor Pajak",
            totalDebet = jumlah,
            keterangan = keterangan,
            referensi = AturanSetorPajak.REFERENSI,
            AturanSetorPajak.referensiSetoran(f.jenis, periode, f.ntpn),
            0,
            0,
            userId = sessionManager.userId ?: "",
        )
        // Detail order numbers start at 1 and follow the order of the rule's lines.
        val details = baris.mapIndexed { i, row ->
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(), headId = trxNo, urutan = i + 1,
                kodeAkun = row.kodeAkun, namaAkun = row.namaAkun,
                debet = row.debet, kredit = row.kredit, keterangan = row.keterangan,
            )
        }
        switcher.jurnalRepository.saveHeadAndDetails(head, details)

        // Bumping this counter tells observers of muatUlangState to reload.
        muatUlangState.value += 1
        kabari(pesanState, tingkatPesanState,
            "Setoran ${f.jenis.label} ${periodeState.value.kunci} tersimpan ($trxNo). " +
                "Jalankan Proses Jurnal tanggal itu agar masuk buku besar.",
            ToastLevel.Success)
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled coroutine is not reported as a failed save.
        throw e
    } catch (e: Exception) {
        // Any other exception, including the locked-period check, becomes a Danger toast instead of
        // propagating.
        kabari(pesanState, tingkatPesanState, "Gagal menyimpan setoran: ${e.message}", ToastLevel.Danger)
    }
}

// Tampilkan pesan toast dengan tingkatnya.
internal fun kabari(
    pesanState: MutableState<String?>,
    tingkatPesanState: MutableState<ToastLevel>,
    pesan: String,
    tingkat: ToastLevel,
) {
    pesanState.value = pesan
    tingkatPesanState.value = tingkat
}
