package snr.keikopos.feature.transaksi.returjual

import java.util.UUID
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.HasilRetur
import snr.keikopos.feature.shared.kurangiSudahDiretur
import snr.keikopos.feature.shared.toBarisNotaAsalJual
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

/** Nota jual [noTrx] yang berlaku sebagai faktur asal retur, dengan baris-barisnya; null bila tidak ada. */
suspend fun muatNotaJualAsal(switcher: RepositorySwitcher, noTrx: String): Pair<FakturPilihan, List<BarisNotaAsal>>? {
    val h = switcher.jualRepository.getHead(noTrx.trim())?.takeIf { it.isDeleted == 0 } ?: return null
    val faktur = FakturPilihan(h.id, h.noTrx, h.tanggal, h.jTempo, h.namaCustomer ?: h.customer, h.total, h.sisaFaktur ?: h.sisa)
    return faktur to switcher.jualRepository.getDetails(h.noTrx).toBarisNotaAsalJual()
}

/**
 * Retur baris [baris] nota [faktur] sebanyak [qtyRetur] (per baris, satuan nota; 0 = tidak diretur)
 * dengan [metodeBayar] ("tunai": uang kembali tunai, "potong_nota": memotong sisa piutang nota).
 * Qty tiap baris dibatasi qty nota dikurangi yang sudah diretur sebelumnya. Ditolak dengan pesan validasi [ReturJualState.pesanValidasiSimpan] bila melanggar.
 */
suspend fun simpanReturJual(
    switcher: RepositorySwitcher,
    faktur: FakturPilihan,
    baris: List<BarisNotaAsal>,
    qtyRetur: List<Double>,
    metodeBayar: String,
    lokasi: String,
    userId: String?,
): HasilRetur<ReturJualHeadModel> {
    val asal = switcher.jualRepository.getHead(faktur.noTrx)
    val cart = baris.zip(qtyRetur).filter { it.second > 0.0 }.mapIndexed { i, (b, q) ->
        val qty = q * b.konversi
        ReturJualModel(
            id = UUID.randomUUID().toString(), noUrut = i + 1, kodeBarang = b.kodeBarang, namaBarang = b.namaBarang,
            qty = qty, satuan = b.satuan2, satuan2 = b.satuan2, konversi = b.konversi, harga = b.harga,
            subHarga = b.harga * qty, lokasi = b.lokasi ?: lokasi, varianId = b.varianId, unitId = b.unitId,
        )
    }
    val state = ReturJualState(
        returHead = ReturJualHeadModel("", "", customer = asal?.customer, namaCustomer = asal?.namaCustomer),
        cartItems = cart, barisNotaAsal = baris.kurangiSudahDiretur(switcher.returJualRepository.qtySudahDiretur(faktur.noTrx)), fakturPotong = faktur, metodeBayar = metodeBayar, selectedLokasi = lokasi,
    )
    state.pesanValidasiSimpan?.let { return HasilRetur(null, it) }
    val repo = switcher.returJualRepository
    val head = state.returHead.copy(
        id = UUID.randomUUID().toString(), noTrx = repo.nextNoTrx(), tanggal = DateTimeUtils.getCurrentDateTimeString(),
        lokasi = lokasi, totalNilaiBarang = state.dpp, ppn = state.ppnRate, ppnRpt = state.ppnAmount,
        totalBayar = state.totalBayar, tunai = if (metodeBayar == "potong_nota") 0.0 else state.totalBayar, nonTunai = 0.0,
        metodeBayar = metodeBayar, noFakturPotong = faktur.noTrx, createdBy = userId,
    )
    return HasilRetur(repo.saveTransaction(head, cart), null)
}
