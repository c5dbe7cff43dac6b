package snr.keikopos.feature.produksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

/** Fee rekanan SPK titip: jasa + ongkir, dipotong admin. */
data class FeeTitip(val feeRekanan: Double, val feeJasa: Double, val feeKirim: Double, val feeAdmin: Double)

/** Jaminan rekanan saat SPK ditutup: dipakai melunasi utang, sisanya dikembalikan; kurangnya ditagih. */
data class PenyelesaianJaminan(val dipakai: Double, val dikembalikan: Double, val ditagih: Double)

/**
 * Angka penutupan SPK titip dari tahap-tahap hasil yang berlaku: nilai serah yang terpakai, hasil
 * komersial (harga kesepakatan × qty), fee, dan jaminan. Sisa HPP kain = nilai nota yang belum
 * masuk HPP hasil; setelah SPK selesai seluruh bahan yang dikirim sudah ada di HPP produk (hitungan
 * HPP penyelesaian), jadi sisanya 0.
 */
suspend fun hitungSisaTutupSpk(spk: ProductionOrderEntity): SisaTutupSpk {
    val db = DatabaseHelper.database
    val hasil = db.productionResultDao().selectByNoSpk(spk.noSpk).filter { it.isDeleted == 0 }
    val serahTerpakai = hasil.sumOf { it.nilaiSerah }
    val sisaNilaiSerah = (spk.nilaiNota - serahTerpakai).coerceAtLeast(0.0)
    return SisaTutupSpk(
        sisaNilaiSerah = sisaNilaiSerah,
        sisaHppKain = if (spk.status == "COMPLETED") 0.0 else (spk.nilaiNota - hasil.sumOf { it.hppKain }).coerceAtLeast(0.0),
        totalFee = hasil.sumOf { it.feeRekanan },
        qtyDiterima = hasil.sumOf { it.qty },
        totalJaminan = db.productionJaminanDao().selectByNoSpk(spk.noSpk).filter { it.isDeleted == 0 }.sumOf { it.jumlah },
        hasilKomersialTotal = hasil.sumOf { it.hargaKesepakatan * it.qty },
        nilaiSerahTotal = serahTerpakai,
    )
}

/**
 * Fee final dari total: fee kotor = hasil komersial − nilai serah (min. 0), di dalamnya ongkir
 * [feeKirim]; fee rekanan = fee kotor − [feeAdmin] (min. 0).
 */
fun hitungFeeTitipDariTotal(hasilKomersialTotal: Double, nilaiSerahTotal: Double, feeKirim: Double, feeAdmin: Double): FeeTitip {
    val kotor = (hasilKomersialTotal - nilaiSerahTotal).coerceAtLeast(0.0)
    return FeeTitip(
        feeRekanan = (kotor - feeAdmin).coerceAtLeast(0.0),
        feeJasa = (kotor - feeKirim).coerceAtLeast(0.0),
        feeKirim = feeKirim,
        feeAdmin = feeAdmin,
    )
}

/**
 * Jaminan [jaminan] melunasi [sisaUtang] sejauh cukup; [potongan] lain diambil dari sisa jaminan
 * sebelum dikembalikan. Yang tidak tertutup jaminan ditagih.
 */
fun penyelesaianJaminan(jaminan: Double, sisaUtang: Double, potongan: Double): PenyelesaianJaminan {
    val dipakai = minOf(jaminan, sisaUtang).coerceAtLeast(0.0)
    return PenyelesaianJaminan(
        dipakai = dipakai,
        dikembalikan = (jaminan - dipakai - potongan).coerceAtLeast(0.0),
        ditagih = (sisaUtang - dipakai).coerceAtLeast(0.0) + (potongan - (jaminan - dipakai).coerceAtLeast(0.0)).coerceAtLeast(0.0),
    )
}
