package snr.keikopos.feature.laporan.kartu

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.transaksi.pembelian.ringkasanNotaBeliEntity
import snr.keikopos.shared.kartu.PihakKartuShared
import snr.keikopos.shared.kartu.bayarSaatNota
import snr.keikopos.shared.kartu.kunciBlokKartu
import snr.keikopos.shared.kartu.namaBlokKartu
import snr.keikopos.shared.saldo.SaldoAwalPihak

// ═══ KARTU HUTANG ═══
internal fun generateKartuHutang(
    selectedSupplier: String,
    dari: String,
    sampai: String,
    fmt: (Double?) -> String
): ListReportData {
    val db = DatabaseHelper.database
    val sumber = RepositoryHelper.sumberDataLaporan

    // Tanggal saldo awal kartu; kosong berarti data diambil tanpa batas awal.
    val tanggalSaldoAwal = runBlocking { tanggalSaldoAwal(db) }
    // A blank opening date becomes null so the queries apply no lower bound.
    val awalKartu = tanggalSaldoAwal.ifBlank { null }
    // Hutang usaha dihitung dari tagihan nota (grandTotal, termasuk PPN).
    val heads = runBlocking { sumber.stokHistBeliHead(awalKartu, sampai) }
    val detsByNota = runBlocking {
        sumber.beliDetailsPerNota(heads.map { it.noTrx })
    }

    val bayars = runBlocking { sumber.daftarHutang(awalKartu, sampai) }
    // Pembayaran yang terkait ke nota (beliId terisi), dikelompokkan per nota.
    val bayarPerNota = bayars.filter { !it.beliId.isNullOrBlank() }
        .groupBy { it.beliId!! }
    // Saldo terkunci per kunci peta pihak; dipakai sebagai saldo blok bila ada.
    val saldoTerkunci = runBlocking { saldoTerkunci(db) }
    // Master supplier (termasuk yang dihapus) untuk menentukan blok tiap nota/bayar.
    val semuaSup = runBlocking { db.supplierDao().getAll() }
        .map { PihakKartuShared(it.kode, it.nama ?: "", it.isDeleted == 1) }
    // Filter supplier di sisi laporan = filter BLOK (kode atau nama blok), bukan nama persis.
    val filterBlok = selectedSupplier.trim().ifBlank { null }
    // Blok dari nota maupun bayar, dengan alias nama untuk filter.
    val blokNota = heads.map { it to kunciBlokKartu(it.supplier, it.namaSupplier, semuaSup) }
    // Payments are blocked with the same key rule as notas, so a deleted or renamed supplier's
    // payments land on the same card as its notas.
    val blokBayar = bayars.map { it to kunciBlokKartu(it.supplier, it.namaSupplier, semuaSup) }
    // The filter keeps a block when the input matches its key or its resolved name; blank keys are
    // dropped, and distinct keeps each supplier to one card.
    val namaLawan = (blokNota.map { it.second } + blokBayar.map { it.second })
        .filter { blok ->
            blok.isNotBlank() && (filterBlok == null
                || blok == filterBlok || namaBlokKartu(blok, "", semuaSup) == filterBlok)
        }
        .distinct()
    val mutasiPerSupplier = namaLawan.map { blok ->
        val nama = namaBlokKartu(blok, blok, semuaSup)
        val notaMutasi = blokNota.filter { it.second == blok }.flatMap { (h, _) ->
            // The debt is the nota's bill with its PPN (grandTotal), as its sisa is.
            val netto = h.grandTotal ?: ringkasanNotaBeliEntity(h, detsByNota[h.noTrx].orEmpty()).totalNetto
            // Cash paid at purchase time is worked out from the netto, the remaining balance
            // h.sisa and the linked payments; only a positive amount adds a second row on the
            // nota's own date and number.
            val terbayar = bayarSaatNota(netto, h.sisa, bayarPerNota[h.id].orEmpty().sumOf { b -> b.bayar ?: 0.0 })
            buildList {
                // Each nota first books its full netto as credit, so the debt is recorded before
                // any payment against it.
                add(MutasiKartu(h.tanggal ?: "", h.noTrx, "NOTA", 0.0, netto))
                if (terbayar > 0) add(MutasiKartu(h.tanggal ?: "", h.noTrx, "PELUNASAN NOTA", terbayar, 0.0))
            }
        }
        val bayarMutasi = blokBayar.filter { it.second == blok }.map { (b, _) ->
            val ket = b.keterangan?.takeIf { it.isNotBlank() } ?: "PEMBAYARAN"
            // A missing amount counts as 0.0 and a missing date as an empty string rather than
            // dropping the row.
            MutasiKartu(b.tanggal ?: "", b.noTrx, ket, b.bayar ?: 0.0, 0.0)
        }
        // The locked balance for key ("S", blok) becomes the opening balance when one exists.
        MutasiLawan(nama, notaMutasi + bayarMutasi, saldoTerkunci[SaldoAwalPihak.kunciPeta("S", blok)])
    }
    return susunKartuMutasi(
        "KARTU HUTANG", mutasiPerSupplier, dari, sampai,
        "Supplier", "Debit (Bayar)", "Kredit (Nota)",
        fmt, true, tanggalSaldoAwal
    )
}
