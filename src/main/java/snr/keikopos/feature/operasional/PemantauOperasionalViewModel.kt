package snr.keikopos.feature.operasional

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.toEntity
import snr.keikopos.shared.operasional.BarisBahanPakai
import snr.keikopos.shared.operasional.DataDagang
import snr.keikopos.shared.operasional.DataOrang
import snr.keikopos.shared.operasional.DataProduksi
import snr.keikopos.shared.operasional.DataStok
import snr.keikopos.shared.operasional.DataTagihan
import snr.keikopos.shared.operasional.DataUang
import snr.keikopos.shared.operasional.RingkasanOperasional
import snr.keikopos.shared.operasional.rentangPembanding
import snr.keikopos.shared.operasional.rentangPeriode
import snr.keikopos.shared.operasional.susunRingkasanOperasional

/**
 * Pemantau Operasional. Memuat data semua sumber DB untuk satu rentang,
 * lalu memetakannya ke adapter `shared/operasional` → [RingkasanOperasional].
 */
class PemantauOperasionalViewModel {

    suspend fun muat() {
        // Any earlier error is cleared when loading starts. The previous ringkasan stays in state
        // and remains visible until the new one replaces it.
        state = state.copy(loading = true, error = null)
        try {
            // One "today" value is read once and passed to every part, so ageing and due-date
            // figures all use the same day even if loading crosses midnight.
            val nowIso = hariIniIso()
            val rentang = rentangPeriode(
                preset = state.preset,
                hariIni = nowIso,
                dariKustom = state.dari,
                sampaiKustom = state.sampai,
            )
            // The comparison range is built only when bandingkan is on. Here it only feeds the
            // "vs" label, and no data is loaded for it.
            val pembanding = if (state.bandingkan) rentangPembanding(state.preset, rentang, nowIso) else null

            val laporan = DatabaseHelper.sumberDataLaporan
            val operasional = DatabaseHelper.sumberDataOperasional
            val stock = DatabaseHelper.sumberDataStok
            val produksi = DatabaseHelper.sumberDataProduksi
            val mutasi = DatabaseHelper.sumberDataMutasiStok

            // Sales and purchase heads and sales details are queried once and shared by several
            // data sets and by susunSumber, so every section counts the same rows.
            val jualHeads = laporan.jualHeads(rentang.dari, rentang.sampai)
            val jualDetails = laporan.jualDetailsPeriode(rentang.dari, rentang.sampai)
            val beliHeads = laporan.beliHeads(rentang.dari, rentang.sampai)
            // One query returns both manual cash journal sides, which are split into masuk and
            // keluar below.
            val jurnalKas = operasional.jurnalManualKas(rentang.dari, rentang.sampai)

            val dataUang = DataUang(
                jualHead = jualHeads,
                jualDetail = jualDetails,
                beliHead = beliHeads,
                piutang = laporan.daftarPiutang(rentang.dari, rentang.sampai),
                hutang = laporan.daftarHutang(rentang.dari, rentang.sampai),
                biaya = operasional.biayaOperasional(rentang.dari, rentang.sampai),
                kasMasuk = laporan.kasMasuk(rentang.dari, rentang.sampai),
                kasKeluar = laporan.kasKeluar(rentang.dari, rentang.sampai),
                returJualHead = mutasi.returJualPeriode(rentang.dari, rentang.sampai),
                returJualDetail = operasional.returJualDetailPeriode(rentang.dari, rentang.sampai),
                returBeliHead = mutasi.returBeliPeriode(rentang.dari, rentang.sampai),
                returBeliDetail = operasional.returBeliDetailPeriode(rentang.dari, rentang.sampai),
                opname = mutasi.opnamePeriode(rentang.dari, rentang.sampai).map { it.toEntity() },
                uangMukaSupplier = operasional.uangMukaSupplierPeriode(rentang.dari, rentang.sampai),
                bayarExpedisi = laporan.bayarExpedisiPeriode(rentang.dari, rentang.sampai),
                bilyetGiro = operasional.bilyetGiroSemua(),
                jurnalManualMasuk = jurnalKas.masuk,
                jurnalManualKeluar = jurnalKas.keluar,
            )

            val dataDagang = DataDagang(
                jualHead = jualHeads,
                jualDetail = jualDetails,
                beliHead = beliHeads,
                beliDetail = laporan.beliDetailsPeriode(rentang.dari, rentang.sampai),
                diskonOverride = operasional.diskonOverridePeriode(rentang.dari, rentang.sampai),
                jualVoid = operasional.jualVoidPeriode(rentang.dari, rentang.sampai),
                pesanan = operasional.jualOrderPeriode(rentang.dari, rentang.sampai, proxy = true),
            )

            // Stock, production, customer, supplier, staff, payroll and giro data are loaded in
            // full and not limited to the range. Only the summary logic narrows them.
            val stockSemua = stock.stockSemua()
            // Keys are item codes, with a null code mapped to an empty key. If two stock rows
            // share a code, the later row's HPP wins.
            val hppMap = stockSemua.associate { it.kode.orEmpty() to it.hpp }
            val dataStok = DataStok(
                vBarang = stock.vBarangSemua(),
                units = stock.unitSemua(),
                stockSemua = stockSemua,
                terakhirJual = laporan.terakhirJualPerKode(),
                nowIso = nowIso,
            )

            // Materials with no matching stock code get an HPP of 0.0, so their usage adds no cost
            // rather than failing. bahanRaw is kept unmapped because susunSumber needs the raw
            // rows.
            val bahanRaw = produksi.bahanSemua()
            val dataProduksi = DataProduksi(
                spk = produksi.spkSemua(),
                plan = produksi.planSemua(),
                hasil = produksi.hasilSemua(),
                bahan = bahanRaw.map { r ->
                    BarisBahanPakai(kodeBahan = r.kodeBahan, qty = r.qty, hpp = hppMap[r.kodeBahan] ?: 0.0)
                },
                overhead = produksi.overheadSemua(),
                returProduksi = produksi.returProduksiSemua(),
                bayar = produksi.bayarSemua(),
            )

            val dataTagihan = DataTagihan(
                customers = operasional.daftarCustomer(),
                suppliers = operasional.daftarSupplier(),
                jualHead = jualHeads,
                nowIso = nowIso,
            )

            val dataOrang = DataOrang(
                karyawan = operasional.daftarKaryawan(),
                gajiBayar = operasional.gajiDibayar(),
                kasBon = operasional.kasBon(),
                dailyUser = operasional.dailyUserPeriode(rentang.dari, rentang.sampai),
                jualHead = jualHeads,
                rentangDari = rentang.dari,
                rentangSampai = rentang.sampai,
            )

            // The summary must be built before the state update, because susunSumber takes its
            // active staff from rs.orang.kasir.
            val rs: RingkasanOperasional = susunRingkasanOperasional(
                data = dataUang,
                dataDagang = dataDagang,
                dataStok = dataStok,
                dataProduksi = dataProduksi,
                dataTagihan = dataTagihan,
                dataOrang = dataOrang,
                nowIso = nowIso,
                namaBank = susunNamaBank(),
            )

            // Only the first ten characters of each range bound are kept, the date part, so the
            // custom date fields show dates rather than timestamps.
            state = state.copy(
                loading = false,
                error = null,
                ringkasan = rs,
                dari = rentang.dari.take(10),
                sampai = rentang.sampai.take(10),
                labelRentang = labelRentang(rentang),
                labelBanding = pembanding?.let { "vs ${labelRentang(it)}" },
                sumber = susunSumber(
                    jualHead = jualHeads,
                    piutang = dataUang.piutang,
                    hutang = dataUang.hutang,
                    biaya = dataUang.biaya,
                    kasMasuk = dataUang.kasMasuk,
                    kasKeluar = dataUang.kasKeluar,
                    beliHead = beliHeads,
                    returJualHead = dataUang.returJualHead,
                    returBeliHead = dataUang.returBeliHead,
                    bayarSpk = dataProduksi.bayar,
                    overhead = dataProduksi.overhead,
                    uangMuka = dataUang.uangMukaSupplier,
                    bayarExpedisi = dataUang.bayarExpedisi,
                    jualDetail = jualDetails,
                    diskonOverride = dataDagang.diskonOverride,
                    jualVoid = dataDagang.jualVoid,
                    pesanan = dataDagang.pesanan,
                    stockSemua = stockSemua,
                    bahanRaw = bahanRaw,
                    gaji = dataOrang.gajiBayar,
                    kasBon = dataOrang.kasBon,
                    karyawanAktif = rs.orang.kasir,
                ),
            )
        } catch (e: Exception) {
            // On failure the old summary and labels are left unchanged and only loading and error
            // are updated. A fixed message is used when the exception has none.
            state = state.copy(loading = false, error = e.message ?: "Gagal memuat data periode ini")
        }
    }
}
