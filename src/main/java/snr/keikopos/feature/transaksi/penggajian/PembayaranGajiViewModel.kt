/*
 * Builds the salary-payment screen state: it lists each employee's unpaid salary lines and
 * remaining cash advance, and it records a payment entered in a form. load() reads salary headers,
 * detail lines, payment records and cash advances from the repository, then publishes a sorted
 * list through the observable state. bukaForm, ubah and validasi fill and check the form, and
 * save() then spreads the amount over the oldest unpaid detail lines, writes a payment record,
 * triggers a sync and calls load() again. All repository work runs on the class's own coroutine
 * scope, which dispose() cancels.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.penggajian.HitungGaji
import snr.keikopos.shared.repository.PenggajianRepository

class PembayaranGajiViewModel {
    /**
     * SupervisorJob keeps a failed launch from cancelling the other jobs, so a failed bank load
     * does not stop load() or save().
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A getter, so RepositoryHelper is read again on each use instead of once at construction.
     */
    private val repo: PenggajianRepository get() = RepositoryHelper.penggajianRepository

    var state by mutableStateOf(PembayaranUiState())
        private set

    /** Opsi bank dari akun master COA. */
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    init {
        // Runs in parallel with any load() call. If the read fails, the bank list stays empty, and
        // the BANK method can then never pass validasi because no bank can be picked.
        scope.launch {
            // Grup kategori 1 → header bernama "…BANK…" → akun yang belum dihapus.
            availableBanks = try {
                // Each repository flow is read once with first(), so the list does not follow
                // later changes to the account master.
                val coaRepo = RepositoryHelper.coARepository
                val grup = coaRepo.getAllGroups().first()
                    .filter { it.categoryId == 1 }.map { it.id }.toSet()
                val header = coaRepo.getAllHeaders().first()
                    .filter { it.groupId in grup && it.nama.contains("BANK", ignoreCase = true) }
                    .map { it.id }.toSet()
                coaRepo.getAllAkun().first()
                    .filter { it.headerId in header && it.isDeleted == 0 }
                    .map { "${it.kodeAkun} - ${it.nama}" }
            } catch (e: Exception) {
                println("[Penggajian] muat bank: ${e.message}")
                emptyList()
            }
        }
    }

    /**
     * No isLoading=true is set here. Every error sets isLoading false and an error message, and
     * any earlier list stays in state.
     */
    fun load() {
        scope.launch {
            try {
                val daftar = mutableListOf<SisaGajiKaryawan>()
                // Total pembayaran per karyawan, dipakai untuk mengkompensasi
                // baris detail yang `dibayar`-nya belum ter-update.
                val bayarPerKaryawan = repo.gajiBayarList()
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }
                    .mapValues { (_, list) -> list.sumOf { it.jumlah ?: 0.0 } }
                // Payments already allocated to detail lines (save() raises their dibayar) do not
                // compensate a second time.
                val teralokasi = repo.gajiList().filter { it.isDeleted == 0 }
                    .flatMap { repo.gajiDetail(it.noTrx) }.filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }.mapValues { (_, l) -> l.sumOf { it.dibayar ?: 0.0 } }
                // Payment total not yet reflected in detail dibayar. Example: records total 500
                // and details already show 300, so 200 is spread over the lines in the loop below.
                val belumTeralokasi = bayarPerKaryawan
                    .mapValues { (id, total) -> total - (teralokasi[id] ?: 0.0) }.toMutableMap()
                // Periods are sorted as values, so the uncompensated amount covers the earliest
                // periods first.
                repo.gajiList()
                    .filter { it.isDeleted == 0 }
                    .sortedBy { it.periode }
                    .forEach { head ->
                        repo.gajiDetail(head.noTrx).filter { it.isDeleted == 0 }.forEach { d ->
                            val neto = d.neto ?: 0.0
                            val dibayarAwal = d.dibayar ?: 0.0
                            // Kompensasi dibatasi sisa neto agar tidak pernah
                            // melebihi sisa gaji aktual; tanpa pembayaran: 0.
                            val dibayarTambahan = belumTeralokasi[d.karyawanId ?: ""]
                                ?.let { sisaBayar -> minOf(sisaBayar, neto - dibayarAwal).coerceAtLeast(0.0) } ?: 0.0
                            // Lowers the employee's running amount. With 200 left and lines that
                            // have room for 50 and then 150, the first line takes 50 and the
                            // second takes 150, which leaves 0 for later lines.
                            belumTeralokasi[d.karyawanId ?: ""]?.let { belumTeralokasi[d.karyawanId ?: ""] = it - dibayarTambahan }
                            // The compensation goes in as potongBon. The stored dibayarAwal stays
                            // separate, so the repository data is not changed.
                            val sisa = HitungGaji.sisaGaji(
                                neto = neto,
                                dibayar = dibayarAwal,
                                potongBon = dibayarTambahan,
                            )
                            // The displayed dibayar is the stored amount plus the compensation, so
                            // it matches the sisa computed just above.
                            daftar += SisaGajiKaryawan(
                                karyawanId = d.karyawanId ?: "",
                                nama = d.namaKaryawan ?: "",
                                periode = head.periode.orEmpty(),
                                noTrx = head.noTrx,
                                neto = neto,
                                dibayar = dibayarAwal + dibayarTambahan,
                                sisa = sisa,
                            )
                        }
                    }

                // Sisa kas bon aktif per karyawan (sesuai potongan gaji yang
                // sudah tersimpan di gaji_bayar non-deleted).
                val potongPerKaryawan = repo.gajiBayarList()
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }
                    .mapValues { (_, list) -> list.sumOf { it.potongBon ?: 0.0 } }
                // Employees with no non-deleted cash advance get no entry. validasi then treats
                // their balance as 0, so any deduction above 0.01 is rejected.
                val bon = repo.kasBonList()
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }
                    .mapValues { (id, l) ->
                        HitungGaji.sisaKasBon(
                            total = l.sumOf { it.jumlah ?: 0.0 },
                            terpotong = potongPerKaryawan[id] ?: 0.0,
                        )
                    }

                // Values of 0.01 or less are treated as paid off, which hides rounding leftovers
                // from double sums.
                state = state.copy(
                    // Hanya sisa > 0.
                    daftarSisa = daftar.filter { it.sisa > 0.01 }
                        .sortedBy { it.nama },
                    sisaKasBon = bon,
                    isLoading = false,
                )
            } catch (e: Exception) {
                println("[PembayaranGajiVM] gagal memuat: ${e.message}")
                state = state.copy(isLoading = false, error = "Gagal memuat sisa gaji.")
            }
        }
    }

    /**
     * After this the scope cannot launch again, so this instance cannot be reused for load() or
     * save().
     */
    fun dispose() = scope.cancel()

    fun clearToast() {
        state = state.copy(toast = null)
    }

    /**
     * Every form field is reset here, so values from the previous employee never carry over.
     */
    fun bukaForm(baris: SisaGajiKaryawan) {
        state = state.copy(
            showForm = true,
            karyawanId = baris.karyawanId,
            namaKaryawan = baris.nama,
            jumlah = teksAngka(baris.sisa), // default: bayar penuh sisa
            potongBon = "0",
            metodeBayar = "KAS",
            bank = "",
            tanggal = LocalDate.now().toString(),
            keterangan = "",
            error = null,
        )
    }

    fun tutupForm() {
        state = state.copy(showForm = false, error = null)
    }

    /**
     * Any field name not listed falls through to keterangan, so a mistyped key silently edits the
     * note.
     */
    fun ubah(field: String, nilai: String) {
        state = when (field) {
            "tanggal" -> state.copy(tanggal = nilai, error = null)
            "jumlah" -> state.copy(jumlah = nilai, error = null)
            "potongBon" -> state.copy(potongBon = nilai, error = null)
            "metodeBayar" -> state.copy(metodeBayar = nilai, error = null)
            "bank" -> state.copy(bank = nilai, error = null)
            else -> state.copy(keterangan = nilai, error = null)
        }
    }

    /** Aturan: jumlah > 0; potong boleh 0; potong ≤ jumlah; potong ≤ sisa kas bon. */
    fun validasi(): String? {
        // The text is converted again each time this runs, so the checks always use the current
        // form input.
        val jumlah = angka(state.jumlah)
        val bon = angka(state.potongBon)
        return when {
            jumlah <= 0 -> "Jumlah yang dibayar harus lebih besar dari 0."
            bon < 0 -> "Potongan kas bon tidak boleh negatif."
            bon > jumlah -> "Potongan kas bon tidak boleh melebihi jumlah yang dibayar."
            // The 0.01 margin allows the full remaining advance to be deducted even when double
            // rounding makes the stored balance slightly smaller than the entered value.
            bon > (state.sisaKasBon[state.karyawanId] ?: 0.0) + 0.01 ->
                "Kas bon ${state.namaKaryawan} hanya tersisa " +
                    "Rp ${formatRibuan(state.sisaKasBon[state.karyawanId] ?: 0.0)}."
            // Only the exact value "BANK" needs a bank, and the cash method "KAS" set by bukaForm
            // does not.
            state.metodeBayar == "BANK" && state.bank.isBlank() ->
                "Pilih bank untuk pembayaran transfer."
            else -> null
        }
    }

    fun save() {
        // This blocks a second tap while the coroutine below is still running, but validation
        // still runs on the current state.
        if (state.isSaving) return
        validasi()?.let {
            state = state.copy(error = it)
            return
        }
        // isSaving is set on the calling thread before launch, so the guard above takes effect at
        // once.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // Running amount still to spread. The loop stops once 0.01 or less remains.
                var sisaBayar = angka(state.jumlah)
                val potongBon = angka(state.potongBon)
                val kode = state.karyawanId

                // 1. Alokasikan pembayaran ke baris gaji_detail sesuai urutan
                //    periode supaya siklus selanjutnya melihat sisa gaji yang benar.
                repo.gajiList()
                    .filter { it.isDeleted == 0 }
                    .sortedBy { it.periode }
                    .forEach { head ->
                        if (sisaBayar <= 0.01) return@forEach
                        // Headers without a non-deleted line for this employee are skipped and not
                        // rewritten.
                        val detail = repo.gajiDetail(head.noTrx)
                            .filter { it.isDeleted == 0 }
                        if (detail.none { it.karyawanId == kode }) {
                            return@forEach
                        }
                        var adaPerubahan = false
                        // Only this employee's lines change. Other employees' lines in the same
                        // header pass through unchanged and are saved back with it.
                        val detailBaru = detail.map { d ->
                            if (d.karyawanId != kode || sisaBayar <= 0.01) return@map d
                            val neto = d.neto ?: 0.0
                            val dibayar = d.dibayar ?: 0.0
                            // Remaining per line, from HitungGaji with no deduction. Lines at 0.01
                            // or below are left as they are.
                            val sisaBaris = HitungGaji.sisaGaji(neto, dibayar, 0.0)
                            if (sisaBaris <= 0.01) return@map d
                            // Example: with 300 to pay and remaining amounts of 100 and 250 in
                            // period order, the first line takes 100 and the second takes 200.
                            val ambil = minOf(sisaBaris, sisaBayar)
                            sisaBayar -= ambil
                            adaPerubahan = true
                            d.copy(
                                dibayar = dibayar + ambil,
                                sisa = HitungGaji.sisaGaji(neto, dibayar + ambil, 0.0),
                            )
                        }
                        // The header totals are recomputed from all non-deleted lines, so they
                        // always match the details that are written.
                        if (adaPerubahan) {
                            val totalDibayarBaru = detailBaru.sumOf { it.dibayar ?: 0.0 }
                            // A stored header total takes priority, and the line sum is used only
                            // when it is null.
                            val totalNeto = head.totalNeto
                                ?: detailBaru.sumOf { it.neto ?: 0.0 }
                            val headBaru = head.copy(
                                totalDibayar = totalDibayarBaru,
                                sisa = HitungGaji.sisaGaji(totalNeto, totalDibayarBaru, 0.0),
                                status = HitungGaji.status(totalNeto, totalDibayarBaru, 0.0).name,
                            )
                            // Each changed header is saved on its own. If a later step throws,
                            // headers saved earlier stay updated and no payment record is written.
                            repo.simpanGaji(headBaru, detailBaru)
                        }
                    }

                // 2. Catat pembayaran gaji.
                repo.simpanGajiBayar(
                    GajiBayarEntity(
                        id = "GB-$kode-${System.currentTimeMillis()}",
                        noTrx = "GB-${state.tanggal.trim()}-${System.currentTimeMillis()}",
                        tanggal = state.tanggal.trim().takeIf { it.isNotBlank() },
                        karyawanId = kode,
                        namaKaryawan = state.namaKaryawan,
                        jumlah = angka(state.jumlah),
                        potongBon = potongBon,
                        metodeBayar = state.metodeBayar,
                        akunKas = state.bank.trim().takeIf { it.isNotBlank() },
                        keterangan = state.keterangan.trim().takeIf { it.isNotBlank() },
                    ),
                )
                // The full entered amount is recorded even when part of it found no open line to
                // take it.
                state = state.copy(
                    isSaving = false,
                    showForm = false,
                    toast = "Pembayaran gaji ${state.namaKaryawan} tersimpan",
                )
                // The sync runs before the reload, and the reload reads the local repository that
                // was just updated.
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                // On error the form stays open with the message so the user can retry, and
                // isSaving is cleared to allow that.
                println("[PembayaranGajiVM] gagal simpan: ${e.message}")
                state = state.copy(
                    isSaving = false,
                    error = "Gagal simpan: ${e.message}",
                )
            }
        }
    }
}
