/*
 * Holds the payroll screen's state for one period and writes it to storage. Every action replaces
 * the whole GajiUiState with a modified copy, so Compose sees each change. load reads active
 * employees and then the current period; the user adds, edits and removes rows; save validates the
 * rows, totals them with HitungGaji, carries over payments already made and writes a header plus
 * detail rows, then triggers a sync. Repository calls run in coroutines on the Default dispatcher,
 * and failures become an error string in state rather than escaping.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.GajiDetailEntity
import snr.keikopos.db.entities.GajiHeadEntity
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.penggajian.HitungGaji
import snr.keikopos.shared.repository.PenggajianRepository

/**
 * A plain class that owns its coroutine scope; screens read state and call its methods.
 */
class GajiViewModel {

    /**
     * Because of SupervisorJob, an exception in one launched job does not cancel the scope or the
     * other jobs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A getter, so RepositoryHelper is read again on every access rather than stored once.
     */
    private val repo: PenggajianRepository get() = RepositoryHelper.penggajianRepository

    var state by mutableStateOf(GajiUiState())
        private set

    // ── Inisialisasi ──────────────────────────────────────────────────────────

    fun load() {
        scope.launch {
            try {
                // A null aktif counts as active; any value other than 1 excludes the employee.
                val aktif = repo.karyawanList().filter { (it.aktif ?: 1) == 1 }
                // muatPeriode starts its own coroutine, so period rows arrive after this update,
                // not within it.
                state = state.copy(daftarKaryawan = aktif, isLoading = false)
                // Coba muat daftar periode yang sudah ada untuk periode default
                muatPeriode(state.periode)
            } catch (e: Exception) {
                println("[GajiVM] gagal memuat karyawan: ${e.message}")
                state = state.copy(isLoading = false, error = "Gagal memuat daftar karyawan.")
            }
        }
    }

    // ── Tindakan pengguna: form & periode ─────────────────────────────────────

    fun clearToast() { state = state.copy(toast = null) }

    /**
     * Only records the text; rows are not reloaded until muatPeriode is called.
     */
    fun ubahPeriode(v: String) { state = state.copy(periode = v) }

    fun ubahTanggal(v: String) { state = state.copy(tanggal = v) }

    /** Muat data periode tertentu; jika belum ada, mulai baris kosong. */
    fun muatPeriode(periode: String) {
        scope.launch {
            try {
                // When no header exists, rows are cleared and noTrxTersimpan is set to null, so
                // the next save creates a new transaction number.
                val head = repo.gajiByPeriode(periode.trim())
                if (head == null) {
                    state = state.copy(baris = emptyList(), noTrxTersimpan = null, totalDibayar = 0.0)
                    return@launch
                }
                val detail = repo.gajiDetail(head.noTrx)
                // A null header date keeps the date already typed. Soft-deleted details (isDeleted
                // not 0) are dropped, and amounts become text via teksAngka so the fields can be
                // edited as strings.
                state = state.copy(
                    tanggal = head.tanggal ?: state.tanggal,
                    baris = detail.filter { it.isDeleted == 0 }.map { d ->
                        BarisGajiUi(
                            karyawanId   = d.karyawanId ?: "",
                            nama         = d.namaKaryawan ?: "",
                            nik          = d.nik ?: "",
                            npwp         = d.npwp ?: "",
                            jabatan      = d.jabatan ?: "",
                            gajiPokok    = teksAngka(d.gajiPokok ?: 0.0),
                            tunjangan    = teksAngka(d.tunjangan ?: 0.0),
                            potongan     = teksAngka(d.potongan ?: 0.0),
                            pph21        = teksAngka(d.pph21 ?: 0.0),
                        )
                    },
                    noTrxTersimpan = head.noTrx,
                    totalDibayar = head.totalDibayar ?: 0.0,
                )
            } catch (e: Exception) {
                println("[GajiVM] gagal memuat periode: ${e.message}")
                state = state.copy(error = "Gagal memuat data periode $periode.")
            }
        }
    }

    // ── Tindakan pengguna: pilih karyawan ─────────────────────────────────────

    fun bukaPilihKaryawan() { state = state.copy(showPilihKaryawan = true, error = null) }

    fun tutupPilihKaryawan() { state = state.copy(showPilihKaryawan = false) }

    /** Tambahkan satu karyawan sebagai baris baru (cegah duplikat per-karyawan). */
    fun tambahBaris(k: KaryawanEntity) {
        // Duplicates are matched by karyawanId. The dialog still closes, and the rows stay
        // unchanged.
        if (state.baris.any { it.karyawanId == k.id }) {
            state = state.copy(
                showPilihKaryawan = false,
                error = "Karyawan ${k.nama} sudah ada di periode ini.",
            )
            return
        }
        state = state.copy(
            baris = state.baris + BarisGajiUi.dariKaryawan(k),
            showPilihKaryawan = false,
            error = null,
        )
    }

    /** Tambahkan semua karyawan aktif sekaligus (yang belum ada). */
    fun tambahSemuaKaryawan() {
        // daftarKaryawan holds only the active employees from load, so with 5 active and 2 already
        // listed, 3 rows are added and the toast says 3.
        val sudah = state.baris.map { it.karyawanId }.toSet()
        val baru = state.daftarKaryawan
            .filter { it.id !in sudah }
            .map { BarisGajiUi.dariKaryawan(it) }
        if (baru.isEmpty()) {
            state = state.copy(
                showPilihKaryawan = false,
                error = "Tidak ada karyawan aktif baru untuk periode ini.",
            )
            return
        }
        state = state.copy(
            baris = state.baris + baru,
            showPilihKaryawan = false,
            toast = "${baru.size} karyawan ditambahkan ke periode ${state.periode}.",
            error = null,
        )
    }

    /**
     * Removes every row with this id; the change is in memory only until save.
     */
    fun hapusBaris(karyawanId: String) {
        state = state.copy(baris = state.baris.filterNot { it.karyawanId == karyawanId }, error = null)
    }

    // ── Tindakan pengguna: sunting baris ──────────────────────────────────────

    /** field: "gajiPokok" | "tunjangan" | "potongan" | lainnya → pph21 */
    fun ubahBaris(karyawanId: String, field: String, nilai: String) {
        // Any field name other than the three listed, a misspelling included, writes to pph21. The
        // value stays raw text until hitung parses it.
        state = state.copy(baris = state.baris.map { b ->
            if (b.karyawanId != karyawanId) b else when (field) {
                "gajiPokok"  -> b.copy(gajiPokok = nilai)
                "tunjangan"  -> b.copy(tunjangan = nilai)
                "potongan"   -> b.copy(potongan = nilai)
                else         -> b.copy(pph21 = nilai)
            }
        }, error = null)
    }

    // ── Rekap gabungan ────────────────────────────────────────────────────────

    fun rekap(): HitungGaji.Rekap = HitungGaji.rekap(state.baris.map { it.hitung() })

    /** Peringatan audit per-baris; dipakai sebagai validasi sebelum simpan. */
    fun temuan(): List<String> =
        state.baris.flatMap { b ->
            HitungGaji.periksa(b.hitung()).pesan.map { "${b.nama}: $it" }
        }

    // ── Simpan ────────────────────────────────────────────────────────────────

    fun save() {
        // These checks run before any coroutine starts, so a rejected save never sets isSaving.
        if (state.periode.isBlank()) {
            state = state.copy(error = "Periode wajib diisi (format 2026-11)."); return
        }
        if (state.baris.isEmpty()) {
            state = state.copy(error = "Belum ada karyawan pada periode ini."); return
        }
        val temuan = temuan()
        // All audit findings, each prefixed with the employee name, are joined into one error and
        // block the save.
        if (temuan.isNotEmpty()) {
            state = state.copy(error = temuan.joinToString(" ")); return
        }

        scope.launch {
            state = state.copy(isSaving = true)
            try {
                val rekap = rekap()
                // Reusing the saved number makes a re-save overwrite the same record. A new number
                // combines the trimmed period with the current milliseconds.
                val noTrx = state.noTrxTersimpan
                    ?: "GJ-${state.periode.trim()}-${System.currentTimeMillis()}"

                // Total header mencerminkan rekap; yang sudah dibayar per karyawan tetap (simpan ulang
                // tidak menghapus pembayaran) sampai neto barunya, hutang = neto − dibayar. Pembayaran
                // gaji_bayar yang belum teralokasi ke baris gaji yang berlaku (mis. dari daftar yang
                // dihapus) ikut dihitung, dibatasi sisa neto, seperti Pelunasan Gaji menghitungnya.
                val dibayarTersimpan = state.noTrxTersimpan?.let { repo.gajiDetail(it) }.orEmpty()
                    .filter { it.isDeleted == 0 }.associate { it.karyawanId to (it.dibayar ?: 0.0) }
                // Total payments per employee over all non-deleted payment records, with a null
                // jumlah counted as 0.
                val bayarPerKaryawan = repo.gajiBayarList().filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId }.mapValues { (_, l) -> l.sumOf { it.jumlah ?: 0.0 } }
                // Reads the details of every non-deleted header, this record's own included, to
                // find how much payment is already assigned to rows.
                val teralokasi = repo.gajiList().filter { it.isDeleted == 0 }
                    .flatMap { repo.gajiDetail(it.noTrx) }.filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId }.mapValues { (_, l) -> l.sumOf { it.dibayar ?: 0.0 } }
                // Example: neto 1,000,000, saved dibayar 300,000, payments 500,000, allocated
                // 400,000. Then lama is 300,000, unallocated is 100,000 and the remaining room is
                // 700,000, giving 400,000. If the saved dibayar is 1,200,000, lama is capped at
                // 1,000,000 and nothing is added.
                val dibayarLama = state.baris.associate { b ->
                    val lama = minOf(dibayarTersimpan[b.karyawanId] ?: 0.0, b.hitung().neto)
                    val belumTeralokasi = (bayarPerKaryawan[b.karyawanId] ?: 0.0) - (teralokasi[b.karyawanId] ?: 0.0)
                    // coerceAtLeast keeps the addition from going negative when allocations exceed
                    // payments, so lama is never reduced.
                    b.karyawanId to lama + minOf(belumTeralokasi, b.hitung().neto - lama).coerceAtLeast(0.0)
                }
                val dibayar = state.baris.sumOf { dibayarLama[it.karyawanId] ?: 0.0 }
                // kode repeats noTrx. A blank date is stored as null, and hutang and status come
                // from HitungGaji using the rekap neto and the carried-over payments.
                val head = GajiHeadEntity(
                    noTrx = noTrx,
                    kode = noTrx,
                    periode = state.periode.trim(),
                    tanggal = state.tanggal.trim().ifBlank { null },
                    totalBruto = rekap.totalBruto,
                    totalTunjangan = rekap.totalTunjangan,
                    totalPotongan = rekap.totalPotongan,
                    totalPph21 = rekap.totalPph,
                    totalNeto = rekap.totalNeto,
                    totalDibayar = dibayar,
                    totalHutang = HitungGaji.sisaGaji(rekap.totalNeto, dibayar, 0.0),
                    status = HitungGaji.status(rekap.totalNeto, dibayar, 0.0).name,
                )

                // Detail ids are built from noTrx and the row position, so removing or reordering
                // rows before a re-save shifts which id each employee gets.
                val detail = state.baris.mapIndexed { idx, b ->
                    val h = b.hitung()
                    GajiDetailEntity(
                        id = "$noTrx-$idx",
                        noTrx = noTrx,
                        baris = idx,
                        tanggal = state.tanggal.trim().ifBlank { null },
                        karyawanId = b.karyawanId,
                        namaKaryawan = b.nama,
                        nik = b.nik.ifBlank { null },
                        npwp = b.npwp.ifBlank { null },
                        jabatan = b.jabatan.ifBlank { null },
                        gajiPokok = h.gajiPokok,
                        tunjangan = h.tunjangan,
                        potongan = h.potongan,
                        bruto = h.bruto,
                        pph21 = h.pph21,
                        neto = h.neto,
                        dibayar = dibayarLama[b.karyawanId] ?: 0.0,
                        hutang = HitungGaji.sisaGaji(h.neto, dibayarLama[b.karyawanId] ?: 0.0, 0.0),
                    )
                }

                // Header and details go to the repository together in one call.
                repo.simpanGaji(head, detail)
                state = state.copy(
                    noTrxTersimpan = noTrx,
                    totalDibayar = dibayar,
                    isSaving = false,
                    toast = "Daftar gaji ${state.periode} tersimpan",
                )
                // The sync runs only after a successful save.
                BackgroundSyncManager.triggerMasterSync()
            } catch (e: Exception) {
                println("[GajiVM] gagal simpan: ${e.message}")
                // isSaving is reset on failure too, and the exception message is shown to the
                // user.
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    // ── Hapus ─────────────────────────────────────────────────────────────────

    fun hapus() {
        // Does nothing when the period was never saved.
        val noTrx = state.noTrxTersimpan ?: return
        scope.launch {
            try {
                repo.hapusGaji(noTrx)
                // Rows are cleared and the transaction number dropped, so a later save makes a new
                // record; the deleted run's payments count again once that record is saved.
                state = state.copy(
                    baris = emptyList(),
                    noTrxTersimpan = null,
                    totalDibayar = 0.0,
                    toast = "Daftar gaji ${state.periode} dihapus",
                )
                // As with save, the sync runs only after the delete succeeds.
                BackgroundSyncManager.triggerMasterSync()
            } catch (e: Exception) {
                println("[GajiVM] gagal hapus: ${e.message}")
                state = state.copy(error = "Gagal hapus: ${e.message}")
            }
        }
    }
}
