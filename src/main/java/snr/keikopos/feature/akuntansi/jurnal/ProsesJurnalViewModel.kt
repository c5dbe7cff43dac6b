/*
 * Turns the transactions of a chosen date range into automatic journal entries, one day at a time.
 * processJournals runs jalankan on a background scope. jalankan loads the connected-account
 * mappings, the source ids that already have journals and each source list once, then builds a
 * BatchContext for each day. Each transaction of that day goes through coba, which skips ids that
 * already have journals and collects errors instead of stopping. The BatchContext extensions build
 * debit/credit lines with akun and bank and pass them to tulis, which saves a head with its
 * details. batalkanJurnal voids the range's automatic journals before processing again, and the UI
 * reads progress and results only through state.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.models.HutangModel
import snr.keikopos.models.PiutangModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.shared.laporan.SumberDataMutasiStok
import snr.keikopos.shared.repository.BiayaOperasionalRepository
import snr.keikopos.shared.repository.KasKeluarRepository
import snr.keikopos.shared.repository.KasMasukRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UangMukaSupplierRepository

/** Sumber jurnal yang ditulis (dan dibatalkan) proses jurnal. */
internal val REFERENSI_PROSES_JURNAL = setOf(
    "JualHead", "BeliHead", "ReturJualHead", "ReturBeliHead", "StockOpname",
    KasMasukRepository.REFERENSI, KasKeluarRepository.REFERENSI,
    BiayaOperasionalRepository.REFERENSI, UangMukaSupplierRepository.REFERENSI,
    "Hutang", "Piutang", "HutangExpedisi",
)

/** Id jurnal harian: "AJ" + tanggal tanpa tanda hubung + "-" + sumber, lalu "-urutan" bila bentrok. */
internal fun idHarianJurnal(hariKe: String, suffix: String, seq: Int = 0): String =
    "AJ" + hariKe.take(10).replace("-", "") + "-" + suffix + (if (seq > 0) "-$seq" else "")

/**
 * Proses jurnal otomatis: transaksi pada rentang tanggal yang belum berjurnal dijurnal per hari
 * lewat akun Connected Account (penjualan, pembelian, retur jual/beli, stock opname; kas masuk/keluar,
 * biaya operasional dan uang muka supplier yang jurnalnya belum ada ditulis ulang oleh repositorinya).
 */
class ProsesJurnalViewModel(val repositorySwitcher: RepositorySwitcher) {
    // SupervisorJob keeps one failed launch from cancelling the scope, so later runs still start;
    // Dispatchers.Default keeps repository work off the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val sessionManager get() = SessionManager.instance

    // Every update replaces the whole state with a copy, so Compose observers see each change;
    // only this class can assign it.
    var state by mutableStateOf(ProsesJurnalState())
        internal set

    // Processing compares only the first ten characters of startDate and endDate, as strings.
    var startDate: String
        get() = state.startDate
        set(value) { state = state.copy(startDate = value) }

    var endDate: String
        get() = state.endDate
        set(value) { state = state.copy(endDate = value) }

    // Clears the toast after the UI has shown it, so it is not shown again on the next
    // recomposition.
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    fun processJournals() {
        // The busy state is set before the launch, so the UI shows progress at once; isCompleted
        // is reset so an old result is not shown during the run.
        state = state.copy(isProcessing = true, isCompleted = false, progress = 0f, progressMessage = "Menyiapkan…")
        scope.launch {
            try {
                jalankan()
            } catch (e: Exception) {
                state = state.copy(isProcessing = false, progressMessage = "",
                    toastMessage = "Proses jurnal gagal: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    /** Batalkan (void) jurnal otomatis proses ini pada rentang tanggal, lalu proses ulang. */
    fun batalkanJurnal() {
        state = state.copy(isProcessing = true, isCompleted = false, progressMessage = "Membatalkan jurnal otomatis…")
        scope.launch {
            try {
                val repo = repositorySwitcher.jurnalRepository
                val dari = state.startDate.take(10)
                val sampai = state.endDate.take(10)
                // Voids only auto, non-void journals from the sources in REFERENSI_PROSES_JURNAL
                // whose date falls in the range, inclusive on both ends.
                repo.getAllHeadList()
                    .filter { it.isAuto == 1 && it.isVoid == 0 && it.referensi in REFERENSI_PROSES_JURNAL }
                    .filter { it.tanggal.take(10) in dari..sampai }
                    .forEach { repo.voidHead(it.id) }
                // Runs after every void has finished, so jalankan's existing set (non-void
                // journals only) no longer holds these sources and journals them again.
                processJournals()
            } catch (e: Exception) {
                state = state.copy(isProcessing = false, progressMessage = "",
                    toastMessage = "Batal jurnal gagal: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    /** Buat akun CoA untuk pemetaan yang hilang ([ca] saja bila diberikan), lalu proses ulang. */
    fun perbaikiPemetaan(ca: ConnectedAccountEntity? = null) {
        // Runs on the background scope and returns at once; this call does not wait for the
        // result.
        scope.launch { perbaikiPemetaanLanjut(ca) }
    }

    /**
     * Buat akun [ca].kodeAkun di bawah header enam digit pertamanya. False bila akun sudah ada atau
     * headernya tidak ada.
     */
    internal suspend fun buatAkunCoa(ca: ConnectedAccountEntity): Boolean {
        val coa = repositorySwitcher.coARepository
        val lama = coa.getAkunById(ca.kodeAkun)
        // A soft-deleted account (isDeleted != 0) is created again, while a live one returns
        // false.
        if (lama != null && lama.isDeleted == 0) return false
        // The header id is the first six characters of the code read as an Int: for example,
        // kodeAkun "1101010001" gives header 110101, and a non-numeric prefix returns false.
        val headerId = ca.kodeAkun.take(6).toIntOrNull() ?: return false
        if (coa.getAllHeaders().first().none { it.id == headerId }) return false
        // Codes starting with 2 or 3 get a Kredit normal balance and all others get Debet, so
        // "2101" gives Kredit and "5101" gives Debet.
        val normal = if (ca.kodeAkun.first() in "23") "Kredit" else "Debet"
        // The name falls back from namaAkun to keterangan to functionCode, each used only when the
        // one before it is blank.
        coa.saveAkun(AkunEntity(kodeAkun = ca.kodeAkun, headerId = headerId,
            nama = ca.namaAkun.ifBlank { ca.keterangan.ifBlank { ca.functionCode } }, normalPost = normal))
        return true
    }

    private suspend fun jalankan() {
        val sw = repositorySwitcher
        val coa = sw.coARepository
        val connected = sw.connectedAccountRepository.getAll().first()
        // Lists the mappings used by this process whose account is missing or soft-deleted. They
        // are only reported in state for repair and do not stop the run.
        val hilang = connected.filter { it.functionCode in FUNGSI_AKUN_PROSES_JURNAL }
            .filter { ca -> coa.getAkunById(ca.kodeAkun).let { it == null || it.isDeleted != 0 } }
        // Holds the referensiId of every live automatic journal, whatever its source. It is
        // mutable so ids journalled in this run are added and skipped later.
        val existing = sw.jurnalRepository.getAllHeadList()
            .filter { it.isAuto == 1 && it.isVoid == 0 }
            .map { it.referensiId }.toMutableSet()
        // When the company is not PKP, every journal function below sets PPN to zero.
        val pkp = sessionManager.currentPerusahaan?.pkp == 1
        val dari = state.startDate.take(10)
        val sampai = state.endDate.take(10)
        // Null dates are excluded. The range is an inclusive string comparison of the first ten
        // characters, which relies on dates that sort as text.
        fun diRentang(t: String?) = t != null && t.take(10) in dari..sampai

        // These lists are loaded once for the whole range and filtered per day in the loop; sales
        // and purchases are loaded per day instead.
        val returJual = loadAllReturJual(sw.returJualRepository).orEmpty().filter { diRentang(it.tanggal) }
        val returBeli = loadAllReturBeli(sw.returBeliRepository).orEmpty().filter { diRentang(it.tanggal) }
        // The opname and expedition payment lists are not filtered to the range here; the per-day
        // filter in the loop selects their rows.
        val opname = loadAllOpname(SumberDataMutasiStok(), this)
        val kasMasuk = ambilKasMasuk(sw.kasMasukRepository).orEmpty().filter { diRentang(it.tanggal) }
        val kasKeluar = ambilKasKeluar(sw.kasKeluarRepository).orEmpty().filter { diRentang(it.tanggal) }
        val biaya = ambilBiayaHeads(sw.biayaOperasionalRepository).orEmpty().filter { it.isDeleted == 0 && diRentang(it.tanggal) }
        val uangMuka = loadAllUangMukaSupplier(sw.uangMukaSupplierRepository).orEmpty().filter { diRentang(it.tanggal) }
        val hutang = ambilHutang(sw.hutangRepository).orEmpty().filter { it.isDeleted == 0 && diRentang(it.tanggal) }
        val piutang = loadAllPiutang(sw.piutangRepository).orEmpty().filter { it.isDeleted == 0 && diRentang(it.tanggal) }
        val bayarExpedisi = ambilBayarExpedisi()

        var berhasil = 0
        val errors = mutableListOf<String>()
        // Skips a source that already has a journal. Success adds the id to existing so a repeat
        // in the same run is skipped, and a failure is recorded as "name: message" while the loop
        // goes on.
        suspend fun coba(nama: String, sourceId: String, kerja: suspend () -> Unit) {
            if (sourceId in existing) return
            try {
                kerja()
                existing += sourceId
                berhasil++
            } catch (e: Exception) {
                errors += "$nama: ${e.message}"
            }
        }

        val hari = daysBetween(dari, sampai)
        for (i in 0 until hari) {
            val day = dateAtDay(dari, i)
            // Progress is the share of days started: for example, day index 3 of 10 gives 0.3.
            state = state.copy(progress = i.toFloat() / hari, progressMessage = "Memproses ${formatDateDisplay(day)}…")
            // A new context is built each day with a copy of existing, so ids added by coba during
            // the day are not in that copy.
            val ctx = BatchContext(connected, sw.jurnalRepository, coa, sw.barangRepository, sw.returBeliRepository,
                sw.jualRepository, day, existing.toSet(), pkp)
            // The end bound "$day 23:59:59" covers the whole day for the sales and purchase
            // queries.
            for (h in loadJualHariIni(sw.jualRepository, day, "$day 23:59:59")) coba(h.noTrx, h.id) { ctx.jurnalJual(h) }
            // A purchase without noTrx uses its id both as its name and as the key for loading
            // details.
            for (h in loadBeliHariIni(sw.beliRepository, day, "$day 23:59:59")) coba(h.noTrx ?: h.id, h.id) { ctx.jurnalBeli(h, sw.beliRepository.getBeliDetails(h.noTrx ?: h.id)) }
            // The !! cannot fail here, because diRentang already removed rows with a null date.
            for (h in returJual.filter { it.tanggal!!.take(10) == day }) coba(h.noTrx, h.id) { ctx.jurnalReturJual(h, sw.returJualRepository.getDetails(h.noTrx)) }
            for (h in returBeli.filter { it.tanggal!!.take(10) == day }) coba(h.noTrx, h.id) { ctx.jurnalReturBeli(h) }
            // Opname rows are grouped by document number, and each group becomes one journal keyed
            // by that number.
            opname.filter { it.tanggal?.take(10) == day }.groupBy { it.noTrx }.forEach { (no, baris) ->
                coba(no, no) { ctx.jurnalOpname(no, baris) }
            }
            // Cash-in, cash-out and operating-cost journals are written by each repository's
            // simpan.
            for (k in kasMasuk.filter { it.tanggal.take(10) == day }) coba(k.noTrx, k.id) { sw.kasMasukRepository.simpan(k) }
            for (k in kasKeluar.filter { it.tanggal.take(10) == day }) coba(k.noTrx, k.id) { sw.kasKeluarRepository.simpan(k) }
            for (b in biaya.filter { it.tanggal.take(10) == day }) coba(b.noTrx, b.id) { sw.biayaOperasionalRepository.simpan(b) }
            for (b in hutang.filter { it.tanggal.take(10) == day }) coba(b.noTrx, b.id) { ctx.jurnalBayarHutang(b) }
            for (p in piutang.filter { it.tanggal.take(10) == day }) coba(p.noTrx, p.id) { ctx.jurnalTerimaPiutang(p) }
            for (e in bayarExpedisi.filter { it.tanggal.take(10) == day }) coba(e.noReferensi ?: e.id, e.id) { ctx.jurnalBayarExpedisi(e) }
            val umHari = uangMuka.filter { it.tanggal.take(10) == day }
            if (umHari.isNotEmpty()) {
                // Entities are loaded only on days that have down payments; getValue throws for a
                // missing id, and coba records that as an error.
                val entitas = sw.uangMukaSupplierRepository.allFlow.first().associateBy { it.id }
                for (u in umHari) coba(u.noTrx ?: u.id, u.id) {
                    sw.uangMukaSupplierRepository.jurnalkan(entitas.getValue(u.id), sessionManager.getUserId().orEmpty())
                }
            }
        }
        // The toast is Success only when there are no errors; otherwise it is a Warning that gives
        // both counts.
        state = state.copy(
            isProcessing = false, isCompleted = true, progress = 1f, progressMessage = "",
            processedCount = berhasil, errorCount = errors.size, errors = errors, pemetaanHilang = hilang,
            toastMessage = if (errors.isEmpty()) "Proses jurnal selesai: $berhasil jurnal dibuat"
            else "Proses jurnal selesai: $berhasil jurnal, ${errors.size} error",
            toastLevel = if (errors.isEmpty()) ToastLevel.Success else ToastLevel.Warning,
        )
    }
}

/** Satu baris calon jurnal. */
private class Baris(val kodeAkun: String, val debet: Double = 0.0, val kredit: Double = 0.0, val fungsi: String = "")

/**
 * A blank code from findKode is rejected later by tulis, with the function name in the message.
 */
private fun BatchContext.akun(fungsi: String, debet: Double = 0.0, kredit: Double = 0.0) =
    Baris(findKode(fungsi), debet, kredit, fungsi)

/**
 * Uses the code taken from the bank text, or the BANK mapping when that is blank; the function is
 * "BANK" so errors name it.
 */
private fun bank(ctx: BatchContext, bank: String?, debet: Double = 0.0, kredit: Double = 0.0) =
    Baris(extractBankKode(bank).ifBlank { ctx.findKode("BANK") }, debet, kredit, "BANK")

/** Nilai persediaan per akun persediaan (menurut TipeProduk barang tiap baris). */
private suspend fun BatchContext.persediaanPer(baris: List<Pair<String?, Double>>): Map<String, Double> {
    // The linked map keeps accounts in the order they first appear, which sets the line order and
    // decides which account gets bagi's remainder.
    val hasil = linkedMapOf<String, Double>()
    for ((kode, nilai) in baris) {
        // A line without an item code goes to the account that persediaanAkunFor gives for null.
        val akun = persediaanAkunFor(kode?.let { getTipeProduk(it) })
        hasil[akun] = (hasil[akun] ?: 0.0) + nilai
    }
    return hasil
}

/** Bagi [total] menurut bobot [bobot]; sisa pembulatan masuk akun terakhir. */
private fun bagi(total: Double, bobot: Map<String, Double>): Map<String, Double> {
    // Example: total 100 with weights A=1 and B=2 gives A=round(3333.3)/100=33.33 and
    // B=100−33.33=66.67. Empty weights or a weight sum of zero or less give an empty map.
    val jumlah = bobot.values.sum()
    if (bobot.isEmpty() || jumlah <= 0.0) return emptyMap()
    var terpakai = 0.0
    val keys = bobot.keys.toList()
    return keys.mapIndexed { i, k ->
        val v = if (i == keys.lastIndex) total - terpakai else Math.round(total * bobot.getValue(k) / jumlah * 100) / 100.0
        terpakai += v
        k to v
    }.toMap()
}

/**
 * Tulis satu jurnal otomatis sumber [referensi]/[referensiId]. Baris bernilai nol dibuang; fungsi
 * yang belum dipetakan ditolak. Aturan seimbang, akun ada dan periode terbuka ditegakkan repositori.
 */
private suspend fun BatchContext.tulis(
    tipe: String, referensi: String, referensiId: String, noSumber: String, tanggal: String,
    keterangan: String, baris: List<Baris>,
) {
    // Lines where both sides are below 0.005 are dropped, so amounts under half a cent are not
    // written.
    val isi = baris.filter { abs(it.debet) >= 0.005 || abs(it.kredit) >= 0.005 }
    // Only kept lines are checked, so an unmapped function with a zero amount does not block the
    // journal.
    isi.firstOrNull { it.kodeAkun.isBlank() }?.let {
        throw IllegalStateException("Akun ${it.fungsi} belum dipetakan di Connected Account")
    }
    var seq = 0
    var id = idHarian(currentDayStr, noSumber, seq)
    // Tries seq 0, then 1, 2, … until the id is neither written in this batch nor stored in the
    // repository.
    while (id in ditulisHariIni || jurnalRepository.getHeadById(id) != null) id = idHarian(currentDayStr, noSumber, ++seq)
    // Recording the id lets later journals of the same day skip it without asking the repository.
    ditulisHariIni += id
    // When createId returns null, the journal number is the head id.
    val noTrx = createId() ?: id
    // Detail ids are the head id plus "-1", "-2", … in line order, and line numbers start at 1.
    val details = isi.mapIndexed { i, b ->
        JurnalDetailEntity("$id-${i + 1}", id, i + 1, b.kodeAkun, getNama(b.kodeAkun), b.debet, b.kredit, keterangan)
    }
    // A blank transaction date falls back to midnight of the day being processed.
    val head = JurnalHeadEntity(id, noTrx, tanggal.ifBlank { "$currentDayStr 00:00:00" }, tipe, 0.0, keterangan,
        referensi, referensiId, isAuto = 1, userId = SessionManager.instance.getUserId().orEmpty())
    jurnalRepository.saveHeadAndDetails(head, details)
}

/** Penjualan: Dr KAS/BANK/PIUTANG (+poin), Cr PENJUALAN (+PPN keluaran); Dr HPP, Cr persediaan. */
internal suspend fun BatchContext.jurnalJual(h: JualHeadModel) {
    // Without PKP, PPN is zero, so the full total is credited to PENJUALAN.
    val ppn = if (pkpAktif) h.ppn else 0.0
    // Cash is what is left after the non-cash, points and unpaid parts. For example, 100,000 −
    // 30,000 − 5,000 − 15,000 gives 50,000, so the debits add up to the total.
    val kas = h.total - h.nonTunai - h.pointPay - h.sisa
    val detail = jualRepo.getDetails(h.noTrx)
    // The cost of each line is subHpp, or hpp × qty when subHpp is null, with a null hpp or qty
    // counted as 0.
    val hpp = persediaanPer(detail.map { it.kodeBarang to (it.subHpp ?: ((it.hpp ?: 0.0) * (it.qty ?: 0.0))) })
    val baris = buildList {
        add(akun("KAS", debet = kas))
        add(bank(this@jurnalJual, h.bank, debet = h.nonTunai))
        add(akun("BIAYA_POINT_MEMBER", debet = h.pointPay))
        add(akun("PIUTANG", debet = h.sisa))
        add(akun("PENJUALAN", kredit = h.total - ppn))
        add(akun("HUTANG_PPN", kredit = ppn))
        // The HPP debit is added only for a positive cost. The stock credits per account then
        // match it, so the sales half and the cost half each balance.
        if (hpp.values.sum() > 0) add(akun("HPP", debet = hpp.values.sum()))
        hpp.forEach { (kode, v) -> add(Baris(kode, kredit = v, fungsi = "PERSEDIAAN")) }
    }
    tulis("JUAL", "JualHead", h.id, h.noTrx, h.tanggal, "Penjualan ${h.noTrx}", baris)
}

/**
 * Pembelian: Dr persediaan (+PPN masukan), Cr KAS/BANK/HUTANG. Ongkir bertipe HUTANG_EXPEDISI ada di
 * luar grandTotal nota (masuk HPP barang): persediaan ditambah, Cr HUTANG_EXPEDISI bagian hutangnya.
 */
internal suspend fun BatchContext.jurnalBeli(h: BeliHeadModel, detail: List<BeliDetailModel>) {
    val total = h.grandTotal ?: 0.0
    // Shipping is included only when the acquisition cost type is HUTANG_EXPEDISI
    // (case-insensitive); otherwise it is 0.
    val ongkir = if (h.tipeBiayaPerolehan.equals("HUTANG_EXPEDISI", ignoreCase = true)) h.biayaPerolehanHutang ?: 0.0 else 0.0
    val ppn = if (pkpAktif) h.ppnAmount ?: 0.0 else 0.0
    val no = h.noTrx ?: h.id
    // The weights come from netto, or from subTotal when netto is null.
    val bobot = persediaanPer(detail.map { it.kodeBarang to (it.netto ?: it.subTotal ?: 0.0) })
    // For example, total 110, PPN 10 and shipping 5 give 105 to split across stock accounts; with
    // no details, all 105 goes to the default stock account.
    val persediaan = bagi(total - ppn + ongkir, bobot.ifEmpty { mapOf(persediaanAkunFor(null) to 1.0) })
    val tunai = h.tunai ?: 0.0
    val nonTunai = h.nonTunai ?: 0.0
    val baris = buildList {
        persediaan.forEach { (kode, v) -> add(Baris(kode, debet = v, fungsi = "PERSEDIAAN")) }
        add(akun("HUTANG_PPN", debet = ppn))
        add(akun("KAS", kredit = tunai))
        add(bank(this@jurnalBeli, h.bank, kredit = nonTunai))
        // HUTANG takes whatever the cash and bank parts leave, so the credits equal total plus
        // shipping, like the debits.
        add(akun("HUTANG", kredit = total - tunai - nonTunai))
        add(akun("HUTANG_EXPEDISI", kredit = ongkir))
    }
    tulis("BELI", "BeliHead", h.id, no, h.tanggal.orEmpty(), "Pembelian $no ${h.namaSupplier.orEmpty()}".trim(), baris)
}

/** Retur jual: Dr PENJUALAN (+PPN), Cr KAS/BANK/PIUTANG; Dr persediaan, Cr HPP. */
internal suspend fun BatchContext.jurnalReturJual(h: ReturJualHeadModel, detail: List<ReturJualModel>) {
    val ppn = if (pkpAktif) h.ppn ?: 0.0 else 0.0
    val nilai = h.totalBayar ?: 0.0
    val tunai = h.tunai ?: 0.0
    val nonTunai = h.nonTunai ?: 0.0
    // The returned cost uses subHpp only, with null counted as 0.
    val hpp = persediaanPer(detail.map { it.kodeBarang to (it.subHpp ?: 0.0) })
    val baris = buildList {
        // This reverses the sale: revenue less PPN is debited, and the refund or reduction in
        // receivables below is credited.
        add(akun("PENJUALAN", debet = nilai - ppn))
        add(akun("HUTANG_PPN", debet = ppn))
        add(akun("KAS", kredit = tunai))
        add(bank(this@jurnalReturJual, h.bankBG, kredit = nonTunai))
        // Receivables take whatever the cash and bank refunds leave of totalBayar.
        add(akun("PIUTANG", kredit = nilai - tunai - nonTunai))
        hpp.forEach { (kode, v) -> add(Baris(kode, debet = v, fungsi = "PERSEDIAAN")) }
        if (hpp.values.sum() > 0) add(akun("HPP", kredit = hpp.values.sum()))
    }
    tulis("RETUR-JUAL", "ReturJualHead", h.id, h.noTrx, h.tanggal.orEmpty(), "Retur jual ${h.noTrx}", baris)
}

/** Retur beli: Dr KAS/BANK/HUTANG, Cr persediaan (+PPN). */
internal suspend fun BatchContext.jurnalReturBeli(h: ReturBeliHeadModel) {
    val ppn = if (pkpAktif) h.ppn ?: 0.0 else 0.0
    val nilai = h.totalBayar ?: 0.0
    val tunai = h.tunai ?: 0.0
    val nonTunai = h.nonTunai ?: 0.0
    // The weights come from each returned line's subHarga, with null counted as 0.
    val bobot = persediaanPer(returBeliRepo.getDetails(h.noTrx).map { it.kodeBarang to (it.subHarga ?: 0.0) })
    // The stock credited back is totalBayar less PPN, split by those weights, or all to the
    // default account when there are no details.
    val persediaan = bagi(nilai - ppn, bobot.ifEmpty { mapOf(persediaanAkunFor(null) to 1.0) })
    val baris = buildList {
        add(akun("KAS", debet = tunai))
        add(bank(this@jurnalReturBeli, h.bankBG, debet = nonTunai))
        add(akun("HUTANG", debet = nilai - tunai - nonTunai))
        persediaan.forEach { (kode, v) -> add(Baris(kode, kredit = v, fungsi = "PERSEDIAAN")) }
        add(akun("HUTANG_PPN", kredit = ppn))
    }
    tulis("RETUR-BELI", "ReturBeliHead", h.id, h.noTrx, h.tanggal.orEmpty(), "Retur beli ${h.noTrx}", baris)
}

/** Pembayaran hutang: Dr HUTANG, Cr KAS/BANK. */
internal suspend fun BatchContext.jurnalBayarHutang(b: HutangModel) {
    // The lines balance only when bayar equals tunai plus nonTunai.
    val baris = listOf(akun("HUTANG", debet = b.bayar), akun("KAS", kredit = b.tunai), bank(this, b.bank, kredit = b.nonTunai))
    tulis("BAYAR-HUTANG", "Hutang", b.id, b.noTrx, b.tanggal, "Bayar hutang ${b.noFaktur.orEmpty()} ${b.namaSupp}".trim(), baris)
}

/**
 * Pembayaran hutang expedisi (layar Expedisi): Dr HUTANG_EXPEDISI jumlah (yang mengurangi hutang),
 * Cr KAS (TUNAI) atau BANK sebesar jumlah − PPh 23, Cr HUTANG_PPH23 potongannya.
 */
internal suspend fun BatchContext.jurnalBayarExpedisi(b: HutangExpedisiEntity) {
    // For example, jumlah 1,000,000 with PPh 23 of 20,000 pays out 980,000; the 20,000 is credited
    // to HUTANG_PPH23.
    val dibayar = b.jumlah - b.pph23
    // A blank or null payment method counts as cash.
    val tunai = b.metodeBayar.isNullOrBlank() || b.metodeBayar.equals("TUNAI", ignoreCase = true)
    val baris = listOf(akun("HUTANG_EXPEDISI", debet = b.jumlah),
        if (tunai) akun("KAS", kredit = dibayar) else bank(this, null, kredit = dibayar), akun("HUTANG_PPH23", kredit = b.pph23))
    tulis("BAYAR-EXPEDISI", "HutangExpedisi", b.id, b.noReferensi ?: b.id, b.tanggal, "Bayar hutang expedisi ${b.noReferensi.orEmpty()}".trim(), baris)
}

/** Penerimaan piutang: Dr KAS/BANK, Cr PIUTANG. */
internal suspend fun BatchContext.jurnalTerimaPiutang(p: PiutangModel) {
    val baris = listOf(akun("KAS", debet = p.tunai), bank(this, p.bank, debet = p.nonTunai), akun("PIUTANG", kredit = p.bayar))
    tulis("TERIMA-PIUTANG", "Piutang", p.id, p.noTrx, p.tanggal, "Terima piutang ${p.noFaktur.orEmpty()} ${p.namaCust}".trim(), baris)
}

/** Stock opname: selisih lebih Dr persediaan / Cr BY_STOK, selisih kurang sebaliknya. */
internal suspend fun BatchContext.jurnalOpname(noTrx: String, baris: List<StockOpnameModel>) {
    // The value of each row is total, or selisih × hpp when total is null, summed per stock
    // account.
    val nilai = persediaanPer(baris.map { it.kodeBarang to (it.total ?: ((it.selisih ?: 0.0) * (it.hpp ?: 0.0))) })
    val jurnal = buildList {
        // A positive value per account is debited and a negative one is credited as its absolute
        // value.
        nilai.forEach { (kode, v) ->
            if (v >= 0) add(Baris(kode, debet = v, fungsi = "PERSEDIAAN")) else add(Baris(kode, kredit = -v, fungsi = "PERSEDIAAN"))
        }
        val total = nilai.values.sum()
        // BY_STOK takes the opposite side of the net total, so the journal balances.
        if (total >= 0) add(akun("BY_STOK", kredit = total)) else add(akun("BY_STOK", debet = -total))
    }
    // When every amount is zero, nothing is written, but coba still counts this as a success and
    // marks the document as done.
    if (jurnal.none { abs(it.debet) >= 0.005 || abs(it.kredit) >= 0.005 }) return
    // The document number serves as both the source id and the source number. The date comes from
    // the first row, which always exists because groupBy never makes empty groups.
    tulis("OPNAME", "StockOpname", noTrx, noTrx, baris.first().tanggal.orEmpty(), "Stock opname $noTrx", jurnal)
}
