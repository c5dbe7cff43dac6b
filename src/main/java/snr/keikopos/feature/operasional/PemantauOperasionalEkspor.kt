/*
 * Flattens an operational summary into two-column label/value rows, section by section (money,
 * trade, stock, production, bills, people, attention items), then writes them as an xlsx list
 * report in the default report directory and returns a message holding the saved path. All rows go
 * into one mutable list through a local helper, so row order in the sheet is exactly the order of
 * the calls below. Each collection in the summary adds one row per element, or nothing when it is
 * empty.
 */
package snr.keikopos.feature.operasional

import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.generator.getDefaultReportDir
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.operasional.RingkasanOperasional

/**
 * The result is a display message prefixed with "Tersimpan: ", not the bare path.
 */
internal suspend fun eksporRingkasan(
    ringkasan: RingkasanOperasional,
    labelPeriode: String,
): String {
    val baris = mutableListOf<List<String>>()
    // Every row has exactly two cells, matching the two headers "Uraian" and "Nilai" set at the
    // end.
    fun uraian(nama: String, nilai: String) {
        baris += listOf(nama, nilai)
    }

    ringkasan.uang.apply {
        uraian("Omzet", formatCurrency(omzet))
        uraian("Jumlah nota", jumlahNota.toString())
        uraian("Rata-rata nilai nota", formatCurrency(rataNota))
        uraian("Laba kotor", formatCurrency(labaKotor))
        uraian("Biaya operasional", formatCurrency(biayaOperasional))
        uraian("Laba bersih", formatCurrency(labaBersih))
        uraian("Retur jual", formatCurrency(returJual))
        uraian("Retur beli (uang kembali dari supplier)", formatCurrency(returBeli))
        uraian("Uang masuk tunai", formatCurrency(tunaiMasuk))
        uraian("Uang keluar tunai", formatCurrency(tunaiKeluar))
        uraian("Kas masuk manual", formatCurrency(kasMasukManual))
        uraian("Kas keluar manual", formatCurrency(kasKeluarManual))
        uraian("Uang muka/DP supplier", formatCurrency(uangMukaSupplier))
        uraian("Bayar hutang ekspedisi", formatCurrency(bayarExpedisi))
        uraian("Bilyet giro beredar (bukan kas)", formatCurrency(giroBeredar))
        uraian("Jurnal manual masuk (kas/bank)", formatCurrency(jurnalKasMasuk))
        uraian("Jurnal manual keluar (kas/bank)", formatCurrency(jurnalKasKeluar))
        uraian("Belum cair (kredit)", formatCurrency(kreditBelumCair))
        // Each channel adds two rows, in before out, so two channels give four rows after the
        // fixed money rows.
        jalur.forEach { j ->
            uraian("Masuk — ${j.nama}", formatCurrency(j.masuk))
            uraian("Keluar — ${j.nama}", formatCurrency(j.keluar))
        }
    }
    ringkasan.dagang.apply {
        uraian("Override diskon (baris)", overrideJumlah.toString())
        uraian("Override diskon (nilai)", formatCurrency(overrideNilai))
        // Count and amount share one cell, for example "3 dokumen · " followed by the formatted
        // value.
        uraian("Void", "$voidJumlah dokumen · ${formatCurrency(voidNilai)}")
        uraian("Pesanan belum terkirim", pesananBelumTerkirim.toString())
        terlaris.forEach { uraian("Terlaris — ${it.nama}", "${it.qty} · ${formatCurrency(it.nilai)}") }
        belanjaPerSupplier.forEach {
            uraian("Belanja — ${it.nama}", "${it.jumlahNota} nota · ${formatCurrency(it.nilai)}")
        }
    }
    ringkasan.stok.apply {
        uraian("Nilai stok (saat ini)", formatCurrency(nilaiStok))
        // Three counts share one cell joined by " / ", in the same order as the label names them.
        uraian("Barang menipis / minus / nol", "$menipis / $minus / $nol")
        uraian("Unit tersedia / terjual / WIP", "$unitTersedia / $unitTerjual / $unitWip")
        uraian("Pecah stock masuk / keluar", "$pecahMasuk / $pecahKeluar")
    }
    ringkasan.produksi.apply {
        uraian("SPK jalan / selesai / batal", "$jalan / $selesai / $batal")
        uraian("Sisa kewajiban rekanan", formatCurrency(sisaKewajiban))
        uraian("Bahan terpakai", formatCurrency(bahanTerpakai))
        uraian("Overhead produksi", formatCurrency(overhead))
        uraian("Retur produksi", "$returJumlah · ${formatCurrency(returNilai)}")
    }
    ringkasan.tagihan.apply {
        uraian("Piutang (saat ini)", formatCurrency(piutangSaldo))
        uraian("Piutang jatuh tempo", formatCurrency(piutangJatuhTempo))
        uraian("Hutang supplier (saat ini)", formatCurrency(hutangSaldo))
        uraian(
            "Umur 0–30 / 31–60 / >60",
            "${formatCurrency(umur0sd30)} / ${formatCurrency(umur31sd60)} / ${formatCurrency(umurLebih60)}",
        )
    }
    ringkasan.orang.apply {
        uraian("Karyawan", jumlahKaryawan.toString())
        uraian("Gaji dibayar", formatCurrency(gajiDibayar))
        uraian("Kas bon outstanding", formatCurrency(kasBonOutstanding))
        // Each cashier entry gets its own row; userId and tanggal both go into the label, so one
        // user on several dates yields separate rows.
        kasir.forEach { uraian("Kasir ${it.userId} ${it.tanggal}", "selisih ${formatCurrency(it.selisih)}") }
    }
    // Attention items come last and use their keterangan text as the value unchanged.
    ringkasan.perhatian.forEach { uraian("Perhatian — ${it.judul}", it.keterangan) }

    val data = ListReportData(
        title = "Pemantau Operasional",
        subtitle = labelPeriode,
        headers = listOf("Uraian", "Nilai"),
        rows = baris,
    )
    // The period label is made file-name friendly: "01/05 - 31/05" becomes
    // "Pemantau_Operasional_01-05_-_31-05.xlsx", so exporting the same label twice targets the
    // same path.
    val namaBerkas = "Pemantau_Operasional_" +
        labelPeriode.replace('/', '-').replace(' ', '_') + ".xlsx"
    val path = "${getDefaultReportDir()}/$namaBerkas"
    ListReportGenerator().generateXlsx(data, path)
    return "Tersimpan: $path"
}
