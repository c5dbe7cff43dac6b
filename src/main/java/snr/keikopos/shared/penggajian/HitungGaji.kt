package snr.keikopos.shared.penggajian

/** Aturan hitung gaji: bruto, neto, rekap periode, sisa gaji dan sisa kas bon. */
object HitungGaji {

    enum class Status { BELUM_DIBAYAR, SEBAGIAN, LUNAS }

    /** Satu slip: bruto = gaji pokok + tunjangan; neto = bruto − potongan − PPh 21. */
    data class Baris(
        val gajiPokok: Double,
        val tunjangan: Double,
        val potongan: Double,
        val pph21: Double,
    ) {
        val bruto: Double get() = gajiPokok + tunjangan
        val neto: Double get() = bruto - potongan - pph21
    }

    data class Rekap(
        val totalBruto: Double,
        val totalTunjangan: Double,
        val totalPotongan: Double,
        val totalPph: Double,
        val totalNeto: Double,
    )

    data class Temuan(val pesan: List<String>)

    fun rekap(baris: List<Baris>) = Rekap(
        totalBruto = baris.sumOf { it.bruto },
        totalTunjangan = baris.sumOf { it.tunjangan },
        totalPotongan = baris.sumOf { it.potongan },
        totalPph = baris.sumOf { it.pph21 },
        totalNeto = baris.sumOf { it.neto },
    )

    /** Temuan yang menahan simpan: nilai negatif, atau potongan + PPh melebihi bruto. */
    fun periksa(b: Baris): Temuan {
        val pesan = mutableListOf<String>()
        if (b.gajiPokok < 0 || b.tunjangan < 0 || b.potongan < 0 || b.pph21 < 0) {
            pesan += "nilai gaji tidak boleh negatif."
        }
        if (b.neto < 0) pesan += "potongan dan PPh 21 melebihi bruto."
        return Temuan(pesan)
    }

    /** Sisa gaji yang belum dibayar, tidak pernah di bawah 0. */
    fun sisaGaji(neto: Double, dibayar: Double, potongBon: Double): Double =
        (neto - dibayar - potongBon).coerceAtLeast(0.0)

    fun status(neto: Double, dibayar: Double, potongBon: Double): Status = when {
        dibayar + potongBon <= 0.0 -> Status.BELUM_DIBAYAR
        sisaGaji(neto, dibayar, potongBon) <= 0.01 -> Status.LUNAS
        else -> Status.SEBAGIAN
    }

    /** Kas bon yang belum terpotong dari gaji, tidak pernah di bawah 0. */
    fun sisaKasBon(total: Double, terpotong: Double): Double = (total - terpotong).coerceAtLeast(0.0)
}
