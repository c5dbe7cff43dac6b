package snr.keikopos.feature.transaksi.returbeli

import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.HasilRetur
import snr.keikopos.feature.shared.kurangiSudahDiretur
import snr.keikopos.feature.shared.toBarisNotaAsalBeli
import snr.keikopos.hardware.NotaReturBeliData
import snr.keikopos.hardware.NotaReturBeliPrinter
import snr.keikopos.hardware.NotaReturBeliRow
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.toModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

/** Nota beli [noTrx] yang berlaku sebagai faktur asal retur, dengan baris-barisnya; null bila tidak ada. */
suspend fun muatNotaBeliAsal(switcher: RepositorySwitcher, noTrx: String): Pair<FakturPilihan, List<BarisNotaAsal>>? {
    val h = DatabaseHelper.database.beliDao().selectHeadByNoTrx(noTrx.trim())?.takeIf { it.isDeleted == 0 } ?: return null
    val faktur = FakturPilihan(h.id, h.noTrx, h.tanggal, h.jTempo, h.namaSupplier ?: h.supplier, h.grandTotal ?: 0.0, h.sisa ?: 0.0)
    return faktur to switcher.beliRepository.getBeliDetails(h.noTrx).map { it.copy(lokasi = it.lokasi ?: h.lokasi) }.toBarisNotaAsalBeli()
}

/**
 * Retur baris [baris] nota beli [faktur] sebanyak [qtyRetur] (per baris, satuan nota; 0 = tidak
 * diretur) dengan [metodeBayar] ("tunai": uang kembali dari supplier, "potong_nota": memotong sisa
 * hutang nota). Ditolak dengan pesan validasi [ReturBeliState.pesanValidasiSimpan] bila melanggar.
 */
suspend fun simpanReturBeli(
    switcher: RepositorySwitcher,
    faktur: FakturPilihan,
    baris: List<BarisNotaAsal>,
    qtyRetur: List<Double>,
    metodeBayar: String,
    lokasi: String,
    userId: String?,
): HasilRetur<ReturBeliHeadModel> {
    val asal = DatabaseHelper.database.beliDao().selectHeadByNoTrx(faktur.noTrx)
    val cart = baris.zip(qtyRetur).filter { it.second > 0.0 }.mapIndexed { i, (b, q) ->
        val qty = q * b.konversi
        ReturBeliModel(
            id = UUID.randomUUID().toString(), noUrut = i + 1, kodeBarang = b.kodeBarang, namaBarang = b.namaBarang,
            qty = qty, satuan = b.satuan2, satuan2 = b.satuan2, konversi = b.konversi, harga = b.harga,
            subHarga = b.harga * qty, lokasi = b.lokasi ?: lokasi, varianId = b.varianId, unitId = b.unitId,
        )
    }
    val state = ReturBeliState(
        returHead = ReturBeliHeadModel("", "", supplier = asal?.supplier, namaSupplier = asal?.namaSupplier),
        cartItems = cart, barisNotaAsal = baris.kurangiSudahDiretur(switcher.returBeliRepository.qtySudahDiretur(faktur.noTrx)), fakturPotong = faktur, metodeBayar = metodeBayar, selectedLokasi = lokasi,
    )
    state.pesanValidasiSimpan?.let { return HasilRetur(null, it) }
    val repo = switcher.returBeliRepository
    val head = state.returHead.copy(
        id = UUID.randomUUID().toString(), noTrx = repo.nextNoTrx(), tanggal = DateTimeUtils.getCurrentDateTimeString(),
        lokasi = lokasi, totalNilaiBarang = state.dpp, ppn = state.ppnRate, ppnRpt = state.ppnAmount,
        totalBayar = state.totalBayar, tunai = if (metodeBayar == "potong_nota") 0.0 else state.totalBayar, nonTunai = 0.0,
        metodeBayar = metodeBayar, noFakturPotong = faktur.noTrx, createdBy = userId,
    )
    return HasilRetur(repo.saveTransaction(head, cart), null)
}

/** Cetak nota retur beli [noTrx] ke printer faktur setelan; mengembalikan pesan hasilnya. */
suspend fun cetakNotaReturBeli(switcher: RepositorySwitcher, noTrx: String, kasir: String?): String {
    val item = DatabaseHelper.database.returBeliDao().selectHeadByNoTrx(noTrx)?.toModel() ?: return "Retur $noTrx tidak ditemukan"
    val detail = switcher.returBeliRepository.getDetails(noTrx)
    val supplier = item.supplier?.takeIf { it.isNotBlank() }?.let { runCatching { switcher.supplierRepository.getSupplierByKode(it) }.getOrNull() }
    val rows = detail.map { d ->
        NotaReturBeliRow(
            kodeBarang = d.kodeBarang ?: "", namaBarang = d.namaBarang?.takeIf { it.isNotBlank() } ?: d.kodeBarang ?: "",
            qty = d.qty ?: 0.0, satuan = d.satuan ?: "", harga = d.harga ?: 0.0, discPct = 0.0,
            subtotal = d.subHarga ?: ((d.harga ?: 0.0) * (d.qty ?: 0.0)), lokasi = d.lokasi, isBKP = (d.bkp ?: 0) == 1,
        )
    }
    val totalRetur = item.nominal ?: 0.0
    val printer = NotaReturBeliPrinter()
    if (!printer.isTargetPrinterAktif()) return "Printer dokumen belum dipilih — atur di Pengaturan > Alat Kasir (Printer Faktur)."
    printer.print(
        NotaReturBeliData(
            noTrx = item.noTrx, tanggal = item.tanggal ?: "", supplier = item.supplier, namaSupplier = item.namaSupplier,
            alamatSupplier = supplier?.alamat, teleponSupplier = supplier?.telp, keterangan = null, metodeBayar = item.metodeBayar,
            bank = null, noFakturPotong = item.noFakturPotong,
            nilaiPotong = if (item.metodeBayar == "potong_nota") totalRetur else 0.0, tipePpn = "EXCLUDED", ppnRate = item.ppn ?: 0.0,
            ppnAmount = item.ppnRpt ?: 0.0, dpp = item.totalNilaiBarang ?: 0.0, totalRetur = totalRetur,
            isLain = totalRetur - rows.sumOf { it.subtotal } > 0.01, details = rows, kasir = kasir,
        )
    )
    return "Nota Retur ${item.noTrx} dikirim ke printer"
}
