package snr.keikopos.feature.laporan.pajak

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Kewajiban pajak satu masa dari pajak penjualan dan pembelian yang sudah terjurnal:
 * PPN = kredit bersih akun HUTANG_PPN (PPN keluaran dikurangi masukan) selama masa; PPh 23 =
 * kredit bersih akun HUTANG_PPH23; PPh final UMKM = 0,5% omzet (kredit bersih akun PENJUALAN,
 * PENDAPATAN_PART dan PENDAPATAN_JASA). Jurnal setoran pajak sendiri tidak dihitung; setoran
 * masa itu mengurangi sisa. PPN hanya untuk PKP, PPh final hanya untuk non-PKP bermetode final.
 */
suspend fun muatKewajibanPajak(
    switcher: RepositorySwitcher,
    periode: PeriodeSetor,
    profil: ProfilPajak,
): List<BarisKewajibanLayar> {
    val db = DatabaseHelper.getDatabase()
    val ca = switcher.connectedAccountRepository
    suspend fun kode(fungsi: String) = ca.getByFunctionCode(fungsi)?.kodeAkun
    suspend fun kreditBersih(kodeAkun: Set<String>, dari: String, sampai: String): Double =
        db.jurnalDetailDao().mutasiPerAkunKecuali("$dari 00:00:00", "$sampai 23:59:59", AturanSetorPajak.REFERENSI)
            .filter { it.kodeAkun in kodeAkun }
            .sumOf { it.kredit - it.debet }

    val setoran = muatSetoranPajak(switcher, periode)
    val jenisMasa = buildList {
        if (profil.pkp) add(JenisPajak.PPN)
        if (!profil.pkp && profil.metodePph == MetodePph.FINAL_UMKM) add(JenisPajak.PPH_FINAL)
        add(JenisPajak.PPH_23)
    }
    return jenisMasa.map { jenis ->
        var catatan = ""
        val nilai = when (jenis) {
            JenisPajak.PPN -> {
                val bersih = kreditBersih(setOfNotNull(kode("HUTANG_PPN")), periode.awalBulan, periode.akhirBulan)
                if (bersih < 0) catatan = "PPN masukan lebih besar: lebih bayar ${AturanSetorPajak.bulat(-bersih)}"
                maxOf(0.0, bersih)
            }
            JenisPajak.PPH_23 -> maxOf(0.0, kreditBersih(setOfNotNull(kode("HUTANG_PPH23")), periode.awalBulan, periode.akhirBulan))
            JenisPajak.PPH_FINAL -> {
                val akun = setOfNotNull(kode("PENJUALAN"), kode("PENDAPATAN_PART"), kode("PENDAPATAN_JASA"))
                val omzet = kreditBersih(akun, periode.awalBulan, periode.akhirBulan)
                val awalTahun = "%04d-01-01".format(periode.tahun)
                val sebelumnya = if (periode.bulan == 1) 0.0 else kreditBersih(akun, awalTahun, periode.sebelumnya().akhirBulan)
                if (profil.pembebasanOp) catatan = "Omzet Rp 500 juta pertama setahun tidak dikenai PPh final"
                AturanSetorPajak.pphFinal(omzet, sebelumnya, profil.pembebasanOp)
            }
        }
        val kewajiban = KewajibanPajak(
            jenis = jenis,
            kewajiban = AturanSetorPajak.bulat(nilai),
            disetor = setoran.filter { it.jenis == jenis }.sumOf { it.jumlah },
            jatuhTempoSetor = AturanSetorPajak.jatuhTempo(periode, jenis.hariSetor),
            jatuhTempoLapor = AturanSetorPajak.jatuhTempo(periode, jenis.hariLapor),
            catatan = catatan,
        )
        val akun = akunPajakDefault(switcher, jenis)
        val ada = akun.isNotBlank() && switcher.coARepository.getAkunById(akun)?.isDeleted == 0
        BarisKewajibanLayar(kewajiban, akun, if (ada) switcher.coARepository.getAkunById(akun)?.nama.orEmpty() else "", ada)
    }
}

/** Setoran yang dicatat untuk [periode] (jurnal Setor Pajak yang tidak dihapus). */
suspend fun muatSetoranPajak(switcher: RepositorySwitcher, periode: PeriodeSetor): List<SetoranPajak> {
    return switcher.jurnalRepository.getHeadsByReferensi(AturanSetorPajak.REFERENSI)
        .mapNotNull { h ->
            val (jenis, masa, ntpn) = AturanSetorPajak.bacaReferensi(h.referensiId) ?: return@mapNotNull null
            if (masa != periode.kunci) null
            else SetoranPajak(jenis, masa, h.tanggal.take(10), h.totalDebet, ntpn, h.noTrx)
        }
}

/** Akun kewajiban bawaan untuk setoran [jenis]: akun yang dipetakan pada fungsinya di Connected Account. */
suspend fun akunPajakDefault(switcher: RepositorySwitcher, jenis: JenisPajak): String =
    switcher.connectedAccountRepository.getByFunctionCode(jenis.fungsiAkun)?.kodeAkun.orEmpty()
