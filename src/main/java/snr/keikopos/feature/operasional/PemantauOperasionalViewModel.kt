/*
 * Loads the operational monitor for one date range and keeps the result in a Compose-observed
 * state. The public setters change the preset, the range or the comparison flag, then call muat.
 * muat cancels any running load and starts muatDataTerkini on the main scope. That coroutine
 * resolves the range, marks the state as loading and reads the summary and many tenant tables.
 * susunSumber groups the raw rows into lists per source key, and the cash and bank lanes are
 * relabelled with names from susunNamaBank. The state is always replaced through copy, so each
 * write starts from the latest values.
 */
package snr.keikopos.feature.operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.time.Clock
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.BiayaOperasionalEntity
import snr.keikopos.db.entities.DiskonOverrideEntity
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.db.entities.JualVoidEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.toModel
import snr.keikopos.shared.operasional.BarisKasir
import snr.keikopos.shared.operasional.PresetPeriode
import snr.keikopos.shared.operasional.RentangPeriode
import snr.keikopos.shared.operasional.RingkasanOperasional
import snr.keikopos.shared.operasional.nettoNotaBeli
import snr.keikopos.shared.operasional.rentangPeriode

/**
 * Pemantau Operasional. Memuat data semua sumber DB untuk satu rentang,
 * lalu memetakannya ke adapter `shared/operasional` → [RingkasanOperasional].
 *
 * ViewModel pemantau operasional. Mengumpulkan data lintas
 * tabel (jual/hutang/piutang/biaya/beli/kas) dan menyusun rincian
 * transaksinya per sumber.
 */
class PemantauOperasionalViewModel {

    /**
     * MainScope runs on the main dispatcher, so every state write, including those after the
     * database suspensions, happens on the main thread.
     */
    private val scope = MainScope()

    /**
     * Holds the load in flight so the next muat can cancel it. It is null until the first load.
     */
    private var muatJob: Job? = null

    /**
     * Both dates start as today's ISO date, so the range is a single day until a preset or range
     * is applied.
     */
    var state: PemantauOperasionalUiState by mutableStateOf(
        PemantauOperasionalUiState(dari = hariIniIso(), sampai = hariIniIso()),
    )
        /**
         * Only this class replaces the state. Callers change it through the functions below.
         */
        private set

    /** Ganti preset periode lalu muat ulang. */
    fun ubahPreset(preset: PresetPeriode) {
        // Only the preset changes here. The actual dates are derived again from the preset by
        // rentangPeriode when the load runs.
        state = state.copy(preset = preset)
        muat()
    }

    /** Periode bebas: ganti rentang tanggal lalu muat ulang. */
    fun ubahRentang(dari: String, sampai: String) {
        // An explicit range always switches the preset to BEBAS, so the given dates are the ones
        // passed to rentangPeriode.
        state = state.copy(preset = PresetPeriode.BEBAS, dari = dari, sampai = sampai)
        muat()
    }

    /** Aktifkan/nonaktifkan pembandingan periode lalu muat ulang. */
    fun ubahBandingkan(bandingkan: Boolean) {
        // Changing the flag always triggers a full reload, even when the range is unchanged.
        state = state.copy(bandingkan = bandingkan)
        muat()
    }

    /**
     * Set preset + rentang tanggal, lalu muat. Memuat hanya bila
     * belum pernah dimuat atau preset/rentang berubah.
     */
    fun muatPreset(
        preset: PresetPeriode,
        dari: String? = null,
        sampai: String? = null,
    ) {
        // Hanya bagian tanggal (10 karakter pertama) yang dipakai.
        val dariBaru = dari?.take(10) ?: state.dari
        // When an argument is null, the current state value is kept, so calling with only a preset
        // keeps the existing range.
        val sampaiBaru = sampai?.take(10) ?: state.sampai
        // This must be computed before the copy below overwrites the state, because it compares
        // the new values against the old ones.
        val rentangSama = preset == state.preset &&
            dariBaru == state.dari && sampaiBaru == state.sampai
        state = state.copy(preset = preset, dari = dariBaru, sampai = sampaiBaru)
        // A null ringkasan means nothing has loaded yet. Repeating the same call after a
        // successful load therefore does no work.
        if (state.ringkasan == null || !rentangSama) muat()
    }

    /**
     * The state is updated only after the coroutine finishes.
     */
    fun muat() {
        // Each call cancels the previous load and starts a new coroutine, and the result is
        // applied when muatDataTerkini finishes.
        muatJob?.cancel()
        muatJob = scope.launch { muatDataTerkini() }
    }

    /**
     * Muat ringkasan rentang preset aktif (nama jalur kas/bank dari akun dan EDC) dan baris
     * sumber tiap angkanya dari tabel DB tenant.
     */
    private suspend fun muatDataTerkini() {
        // Today, in the device's default time zone, anchors the relative presets and is also
        // passed to the summary as an ISO string.
        val hari = Clock.System.todayIn(TimeZone.currentSystemDefault())
        // The resolved range is written back into state below, so the shown dates always match the
        // dates that were queried.
        val rentang = rentangPeriode(state.preset, hari, state.dari, state.sampai)
        // memuat is set and the old galat is cleared before any query runs, so the UI shows
        // loading with the new label while the old figures are still in place.
        state = state.copy(memuat = true, galat = null, dari = rentang.dari, sampai = rentang.sampai, labelPeriode = labelRentang(rentang))
        // Every query runs inside runCatching. The state copied at the end is read after all
        // suspensions, so it reflects any writes made in the meantime.
        state = runCatching {
            val db = DatabaseHelper.database
            val dari = rentang.dari
            val sampai = rentang.sampai
            // Passed as the upper bound to the biaya, kas, beli and ekspedisi queries. Compared as
            // text, a value such as "yyyy-MM-dd 14:30:00" on the last day sorts after the bare
            // date but before this bound.
            val akhir = "$sampai 23:59:59"
            // Used for lists loaded in full. It compares only the first 10 characters as text,
            // which orders correctly for yyyy-MM-dd. A null date is always excluded.
            fun dalam(tgl: String?) = tgl != null && tgl.take(10) >= dari && tgl.take(10) <= sampai
            val ringkasan = muatRingkasanOperasional(db, rentang, hari.toString())
            val namaBank = susunNamaBank()
            val gajiDao = db.gajiDao()
            // Most lists are filtered by range in the queries. Retur, fee, overhead, gaji and kas
            // bon are filtered in memory with dalam, after Flow.first takes one emission where
            // needed. pesanan and stock rows carry no date filter. bahanSpk and kasirRows are not
            // passed, so their keys stay empty here.
            val sumber = susunSumber(
                jualHeads = db.jualDao().selectHeads(0, dari, sampai),
                piutang = db.piutangDao().selectRiwayat(dari, sampai, ""),
                hutang = db.hutangDao().selectRiwayat(dari, sampai, ""),
                biaya = db.biayaOperasionalDao().selectRiwayat(dari, akhir, ""),
                kasMasuk = db.kasMasukDao().selectRiwayat(dari, akhir, ""),
                kasKeluar = db.kasKeluarDao().selectRiwayat(dari, akhir, ""),
                beliHeads = db.beliDao().selectHeadsByPeriod(dari, akhir),
                returJualHead = db.returJualDao().getAllHeads().first().filter { dalam(it.tanggal) }.map { it.toModel() },
                returBeliHead = db.returBeliDao().getAllHeads().first().filter { dalam(it.tanggal) }.map { it.toModel() },
                feeRekanan = db.productionPaymentDao().selectAllList().filter { dalam(it.tanggal) },
                overhead = db.productionOverheadCostDao().selectAllList().filter { dalam(it.tanggal) },
                dpSupplier = db.dashboardDao().uangMukaSupplier(dari, sampai),
                expedisi = db.hutangExpedisiDao().selectPeriode(dari, akhir),
                jualDetails = db.jualDao().selectDetailsPeriode(dari, sampai),
                diskonOverride = db.diskonOverrideDao().selectPeriode(dari, sampai),
                jualVoid = db.jualVoidDao().selectPeriode(dari, sampai).filter { it.type == "VOID" },
                pesanan = db.jualOrderDao().selectHeads(1),
                stockRows = db.stockDao().selectAllList(),
                gaji = gajiDao.selectBayar().filter { it.isDeleted == 0 && dalam(it.tanggal) },
                kasBon = gajiDao.selectKasBon().filter { it.isDeleted == 0 && dalam(it.tanggal) },
            )
            // A lane whose kode has no entry in namaBank keeps its own nama.
            val jalur = ringkasan.uang.jalur.map { it.copy(nama = namaBank[it.kode] ?: it.nama) }
            // galat stays null because the earlier copy cleared it.
            state.copy(ringkasan = ringkasan.copy(uang = ringkasan.uang.copy(jalur = jalur)), sumber = sumber, memuat = false)
        }.getOrElse {
            // Rethrowing lets a cancelled load end without writing anything. Otherwise runCatching
            // would record the cancellation as a galat over the newer load.
            if (it is CancellationException) throw it
            // Any other failure keeps the previous ringkasan and sumber and only stores the
            // message, which can be null.
            state.copy(memuat = false, galat = it.message)
        }
    }

    /** Map kode akun / no rekening EDC -> nama bank, untuk label kartu kas & bank. */
    private suspend fun susunNamaBank(): Map<String, String> {
        // Account names are added first and EDC names second, so an EDC noAccount equal to an
        // account kode overwrites that name.
        val peta = mutableMapOf<String, String>()
        // Gagal membaca akun/EDC = nama bank kosong (label jadi kode), bukan pemantau mati.
        val src = DatabaseHelper.sumberDataOperasional
        // Each source has its own runCatching, so a failure reading EDC still keeps the account
        // names, and the reverse.
        runCatching {
            src.akunKasBank().forEach { acc ->
                val nama = acc.nama
                // Blank names are skipped so the label falls back to the lane's own name.
                if (nama.isNotBlank()) peta[acc.kodeAkun] = nama
            }
        }
        runCatching {
            src.edcBank().forEach { edc ->
                val bank = edc.bank
                if (!bank.isNullOrBlank()) peta[edc.noAccount] = bank
            }
        }
        return peta
    }

    /**
     * Susun daftar transaksi per kunci sumber dari data mentah
     * yang sudah dimuat. Baris bernilai mendekati nol dilewati.
     */
    private fun susunSumber(
        jualHeads: List<JualHeadEntity>,
        piutang: List<PiutangEntity>,
        hutang: List<HutangEntity>,
        biaya: List<BiayaOperasionalEntity>,
        kasMasuk: List<KasMasukEntity>,
        kasKeluar: List<KasKeluarEntity>,
        beliHeads: List<BeliHeadEntity>,
        returJualHead: List<ReturJualHeadModel>,
        returBeliHead: List<ReturBeliHeadModel>,
        feeRekanan: List<ProductionPaymentEntity>,
        overhead: List<ProductionOverheadCostEntity>,
        dpSupplier: List<UangMukaSupplierEntity>,
        expedisi: List<HutangExpedisiEntity>,
        // Data pelacak kebocoran; boleh tidak diisi pemanggil.
        jualDetails: List<JualDetailEntity> = emptyList(),
        diskonOverride: List<DiskonOverrideEntity> = emptyList(),
        jualVoid: List<JualVoidEntity> = emptyList(),
        pesanan: List<JualOrderHeadEntity> = emptyList(),
        stockRows: List<StockEntity> = emptyList(),
        bahanSpk: List<ProductionMaterialUseEntity> = emptyList(),
        // Gaji, kas bon dan baris kasir harian.
        gaji: List<GajiBayarEntity> = emptyList(),
        kasBon: List<KasBonKaryawanEntity> = emptyList(),
        kasirRows: List<BarisKasir> = emptyList(),
    ): Map<String, List<BarisSumber>> {
        // A linked map keeps keys in insertion order, so the order of the sections below sets the
        // order of the keys.
        val peta = linkedMapOf<String, MutableList<BarisSumber>>()
        fun tambah(kunci: String, baris: BarisSumber) {
            // A row below half a cent either way rounds to zero at two decimals and is dropped.
            // For example, 0.004 is skipped and -0.01 is kept. A key is created only when at least
            // one row passes, so a missing key means no non-zero rows.
            if (abs(baris.nilai) < 0.005) return
            peta.getOrPut(kunci) { mutableListOf() }.add(baris)
        }
        // The match ignores case, so "kas" and "Tunai" both count. A null method gives false.
        fun tunai(metode: String?): Boolean =
            metode.equals("KAS", ignoreCase = true) || metode.equals("TUNAI", ignoreCase = true)

        // Penjualan per barang (kunci terlaris), dihubungkan ke nota induknya.
        val headPerNota = jualHeads.associateBy { it.noTrx }
        jualDetails.forEach { d ->
            val head = headPerNota[d.noTrx] ?: return@forEach
            // Rows are keyed by item code, with an empty code when the code is null.
            val sumber = KunciSumber.terlaris(d.kodeBarang.orEmpty())
            val customer = head.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum"
            val namaBarang = d.namaBarang?.takeIf { it.isNotBlank() } ?: d.kodeBarang.orEmpty()
            tambah(
                sumber,
                BarisSumber(head.tanggal, head.noTrx, customer, namaBarang, d.subTotal ?: 0.0, true),
            )
        }
        // Pembelian per supplier, netto per nota.
        val beliPerSupplier = beliHeads.groupBy {
            // Grouping falls back from name to supplier code to a placeholder. Each nota is added
            // separately under that supplier's key, using nettoNotaBeli.
            it.namaSupplier ?: it.supplier ?: "(tanpa supplier)"
        }
        beliPerSupplier.forEach { (supplier, nota) ->
            nota.forEach { b ->
                tambah(
                    KunciSumber.belanjaSupplier(supplier),
                    BarisSumber(b.tanggal, b.noTrx, supplier, "Pembelian", nettoNotaBeli(b)),
                )
            }
        }
        // Selisih diskon override
        diskonOverride.forEach { o ->
            tambah(
                "override",
                BarisSumber(
                    o.createdAt.take(19), o.noTrx,
                    o.namaBarang ?: o.kodeBarang,
                    "selisih ${o.alasan}".trim(), o.selisih,
                ),
            )
        }
        // Value is qty × hargaJual, so qty 2 at 15000 gives 30000. The third field is the type,
        // which is "VOID" for every row because of the filter at load.
        jualVoid.forEach { v ->
            tambah("void", BarisSumber(v.createdAt, v.noBukti, v.type, "nota void", v.qty * v.hargaJual))
        }
        // Pesanan yang belum terkirim.
        pesanan.forEach { p ->
            tambah(
                "pesanan",
                BarisSumber(p.tanggal, p.noOrder, p.namaCustomer ?: p.customer ?: "Umum", "belum terkirim", p.total),
            )
        }
        // Built from all stock rows, deleted ones included. The last row wins for a duplicate
        // kode, and the name falls back to the kode. In the stock section below, a row's value is
        // stok × hpp: stok 3 at hpp 2500 gives 7500, while a null hpp gives 0 and the row is
        // dropped by tambah.
        val namaPerKode: Map<String, String> = stockRows.associate {
            (it.kode.orEmpty()) to (it.nama ?: it.kode.orEmpty())
        }
        // Penjualan tunai per kasir per hari; userId kosong berarti semua kasir.
        kasirRows.forEach { k ->
            jualHeads.filter { h ->
                h.tanggal?.take(10) == k.tanggal && (h.tunai ?: 0.0) > 0.0 &&
                    (k.userId.isBlank() || h.userId == k.userId)
            }.forEach { h ->
                val sumber = KunciSumber.kasir(k.tanggal, k.userId)
                val customer = h.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum"
                tambah(sumber, BarisSumber(h.tanggal, h.noTrx, customer, "tunai", h.tunai ?: 0.0, true))
            }
        }
        // Nilai stok (stok × HPP) per barang per lokasi, tanpa baris terhapus.
        stockRows.filter { it.isDeleted == 0 }.groupBy { it.kode.orEmpty() }.forEach { (kode, baris) ->
            baris.forEach { s ->
                tambah(
                    KunciSumber.stokBarang(kode),
                    BarisSumber(s.lokasi ?: "-", s.lokasi ?: "-", namaPerKode[kode] ?: kode, "stok ${s.stok}", s.stok * (s.hpp ?: 0.0)),
                )
            }
        }
        // Pemakaian bahan per SPK.
        bahanSpk.groupBy { it.noSpk }.forEach { (noSpk, baris) ->
            baris.forEach { b ->
                tambah(KunciSumber.spk(noSpk), BarisSumber(b.tanggal, noSpk, b.kodeBahan, "bahan", b.qty))
            }
        }
        // The same payments appear again under "piutang" further down. Here a missing name falls
        // back to "", there to "Umum".
        piutang.forEach { p ->
            tambah("tagihan_piutang",
                BarisSumber(p.tanggal, p.noTrx, p.namaCustomer ?: p.customer ?: "", "terima piutang", p.bayar ?: 0.0))
        }
        // This duplicates the "hutang" rows further down, with "" here instead of "Supplier" when
        // the name is missing.
        hutang.forEach { h ->
            tambah("tagihan_hutang",
                BarisSumber(h.tanggal, h.noTrx, h.namaSupplier ?: h.supplier ?: "", "bayar hutang", h.bayar ?: 0.0))
        }
        // Gaji rows arrive already filtered to undeleted entries inside the range.
        gaji.forEach { g -> tambah("gaji",
                BarisSumber(g.tanggal, g.noTrx, g.namaKaryawan ?: g.karyawanId ?: "", "gaji", g.jumlah ?: 0.0)) }
        // Kas bon rows arrive already filtered to undeleted entries inside the range.
        kasBon.forEach { k -> tambah("kasbon",
                BarisSumber(k.tanggal, k.noTrx, k.namaKaryawan ?: k.karyawanId ?: "", "kas bon", k.jumlah ?: 0.0)) }

        // Each sale adds its total to omzet, its cash part to tunai_masuk and its non-cash part to
        // a per-bank key. For example, total 100000 with tunai 60000 and nonTunai 40000 at bank
        // "B1" gives three rows.
        jualHeads.forEach { jual ->
            val customer = jual.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum"
            tambah("omzet", BarisSumber(jual.tanggal, jual.noTrx, customer, "", jual.total, true))
            val tunai = jual.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_masuk", BarisSumber(jual.tanggal, jual.noTrx, customer, "Tunai", tunai, true))
            }
            // Trimming makes " B1 " and "B1" share one key. When the bank is blank, the non-cash
            // part appears only in omzet.
            val bank = jual.bank?.trim().orEmpty()
            val nonTunai = jual.nonTunai ?: 0.0
            if (bank.isNotEmpty() && nonTunai > 0) {
                tambah(KunciSumber.bankMasuk(bank), BarisSumber(jual.tanggal, jual.noTrx, customer, "Non tunai", nonTunai, true))
            }
        }
        // Customer payments use the same split as sales: full amount, cash part, and non-cash part
        // per bank.
        piutang.forEach { p ->
            val customer = p.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum"
            tambah("piutang", BarisSumber(p.tanggal, p.noTrx, customer, "Terima piutang", p.bayar ?: 0.0))
            val tunai = p.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_masuk", BarisSumber(p.tanggal, p.noTrx, customer, "Piutang tunai", tunai))
            }
            val bank = p.bank?.trim().orEmpty()
            val nonTunai = p.nonTunai ?: 0.0
            if (bank.isNotEmpty() && nonTunai > 0) {
                tambah(KunciSumber.bankMasuk(bank), BarisSumber(p.tanggal, p.noTrx, customer, "Piutang non tunai", nonTunai))
            }
        }
        // Supplier payments go to cash-out and bank-out keys rather than the incoming ones.
        hutang.forEach { h ->
            val supplier = h.namaSupplier?.takeIf { it.isNotBlank() } ?: "Supplier"
            tambah("hutang", BarisSumber(h.tanggal, h.noTrx, supplier, "Bayar hutang", h.bayar ?: 0.0))
            val tunai = h.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_keluar", BarisSumber(h.tanggal, h.noTrx, supplier, "Bayar hutang tunai", tunai))
            }
            val bank = h.bank?.trim().orEmpty()
            val nonTunai = h.nonTunai ?: 0.0
            if (bank.isNotEmpty() && nonTunai > 0) {
                tambah(KunciSumber.bankKeluar(bank), BarisSumber(h.tanggal, h.noTrx, supplier, "Bayar hutang non tunai", nonTunai))
            }
        }
        // The row label is the expense name, falling back to "Biaya". Cash and bank parts split as
        // above.
        biaya.forEach { b ->
            val ket = b.namaBiaya?.takeIf { it.isNotBlank() } ?: "Biaya"
            tambah("biaya", BarisSumber(b.tanggal, b.noTrx, ket, b.keterangan ?: "", b.jumlah ?: 0.0))
            val tunai = b.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_keluar", BarisSumber(b.tanggal, b.noTrx, ket, "Biaya tunai", tunai))
            }
            val bank = b.bank?.trim().orEmpty()
            val nonTunai = b.nonTunai ?: 0.0
            if (bank.isNotEmpty() && nonTunai > 0) {
                tambah(KunciSumber.bankKeluar(bank), BarisSumber(b.tanggal, b.noTrx, ket, "Biaya non tunai", nonTunai))
            }
        }
        // Manual cash entries have no payment method, so each one always counts in full as cash
        // in.
        kasMasuk.forEach { k ->
            tambah("kas_masuk_manual", BarisSumber(k.tanggal, k.noTrx, "Kas masuk", k.keterangan, k.jumlah))
            tambah("tunai_masuk", BarisSumber(k.tanggal, k.noTrx, "Kas masuk", k.keterangan, k.jumlah))
        }
        // Manual cash withdrawals always count in full as cash out.
        kasKeluar.forEach { k ->
            tambah("kas_keluar_manual", BarisSumber(k.tanggal, k.noTrx, "Kas keluar", k.keterangan, k.jumlah))
            tambah("tunai_keluar", BarisSumber(k.tanggal, k.noTrx, "Kas keluar", k.keterangan, k.jumlah))
        }
        // Netto pembelian = total − diskon − diskon akhir.
        beliHeads.forEach { b ->
            val supplier = b.namaSupplier?.takeIf { it.isNotBlank() } ?: "Supplier"
            // Computed inline here, while the per-supplier rows above use nettoNotaBeli. Total
            // 1000000, discount 50000 and discAkhir 10000 give 940000.
            val netto = (b.total ?: 0.0) - (b.discount ?: 0.0) - (b.discAkhir ?: 0.0)
            tambah("beli", BarisSumber(b.tanggal, b.noTrx, supplier, "Pembelian netto", netto))
            val tunai = b.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_keluar", BarisSumber(b.tanggal, b.noTrx, supplier, "Beli tunai", tunai))
            }
            val bank = b.bank?.trim().orEmpty()
            val nonTunai = b.nonTunai ?: 0.0
            if (bank.isNotEmpty() && nonTunai > 0) {
                tambah(KunciSumber.bankKeluar(bank), BarisSumber(b.tanggal, b.noTrx, supplier, "Beli non tunai", nonTunai))
            }
        }
        // A sales return refunded in cash is cash leaving the till, so it goes to tunai_keluar.
        returJualHead.forEach { r ->
            val customer = r.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum"
            tambah("retur_jual", BarisSumber(r.tanggal, r.noTrx, customer, "Retur jual", r.nominal ?: 0.0))
            val tunai = r.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_keluar", BarisSumber(r.tanggal, r.noTrx, customer, "Retur jual tunai", tunai))
            }
        }
        // A purchase return refunded in cash comes back in, so it goes to tunai_masuk.
        returBeliHead.forEach { r ->
            val supplier = r.namaSupplier?.takeIf { it.isNotBlank() } ?: "Supplier"
            tambah("retur_beli", BarisSumber(r.tanggal, r.noTrx, supplier, "Retur beli", r.nominal ?: 0.0))
            val tunai = r.tunai ?: 0.0
            if (tunai > 0.0) {
                tambah("tunai_masuk", BarisSumber(r.tanggal, r.noTrx, supplier, "Retur beli tunai", tunai))
            }
        }
        // The SPK number serves as both the reference and the counterpart.
        feeRekanan.forEach { f ->
            tambah("fee_rekanan", BarisSumber(f.tanggal, f.noSpk, f.noSpk, "Bayar fee rekanan", f.jumlah))
        }
        // The payment method appears only in the label. Overhead adds no cash or bank row.
        overhead.forEach { o ->
            tambah("overhead", BarisSumber(o.tanggal, o.noSpk, o.nama, "Overhead ${o.metodeBayar}", o.biaya))
        }
        // noTrx falls back to id. When the method is cash, the whole amount is also cash out.
        // Other methods add no bank row.
        dpSupplier.forEach { d ->
            tambah("dp_supplier", BarisSumber(d.tanggal, d.noTrx ?: d.id, d.supplierNama ?: d.supplierKode, "Uang muka", d.jumlah))
            if (tunai(d.metode)) {
                tambah("tunai_keluar", BarisSumber(d.tanggal, d.noTrx ?: d.id, d.supplierNama ?: d.supplierKode, "DP tunai", d.jumlah))
            }
        }
        // As with uang muka, only a cash method adds the amount to tunai_keluar.
        expedisi.forEach { e ->
            tambah("ekspedisi", BarisSumber(e.tanggal, e.noTrx ?: e.id, "Ekspedisi", "Bayar hutang ekspedisi", e.jumlah))
            if (tunai(e.metodeBayar)) {
                tambah("tunai_keluar", BarisSumber(e.tanggal, e.noTrx ?: e.id, "Ekspedisi", "Ekspedisi tunai", e.jumlah))
            }
        }
        // The lists stay mutable underneath but are exposed as read-only Lists.
        return peta
    }

    /**
     * LocalDate.toString gives yyyy-MM-dd, the same format the range comparisons use.
     */
    private fun hariIniIso(): String = Clock.System.todayIn(TimeZone.currentSystemDefault()).toString()

    /** Label tampil periode, contoh: "04/06/2026 – 08/06/2026". */
    private fun labelRentang(rentang: RentangPeriode): String {
        val dari = tanggalTampil(rentang.dari)
        val sampai = tanggalTampil(rentang.sampai)
        // A single-day range shows one date instead of a range with identical ends.
        return if (dari == sampai) dari else "$dari – $sampai"
    }

    /**
     * Reorders yyyy-MM-dd into dd/MM/yyyy. Input shorter than 10 characters is returned unchanged
     * rather than risking substring errors.
     */
    private fun tanggalTampil(iso: String): String {
        val bagian = iso.take(10)
        if (bagian.length != 10) return bagian
        return "${bagian.substring(8, 10)}/${bagian.substring(5, 7)}/${bagian.substring(0, 4)}"
    }
}
