package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.shared.penggajian.HitungGaji

/**
 * Satu baris slip gaji — field gaji dipegang sebagai String dan diubah ke angka saat dihitung.
 */
data class BarisGajiUi(
    val karyawanId: String,
    val nama: String,
    val nik: String,
    val npwp: String,
    val jabatan: String,
    val gajiPokok: String,
    val tunjangan: String,
    val potongan: String,
    val pph21: String
) {
    /**
     * Each field goes through angka only here, so text that is being edited stays as typed until
     * the slip is calculated.
     */
    fun hitung(): HitungGaji.Baris = HitungGaji.Baris(
        angka(gajiPokok), angka(tunjangan),
        angka(potongan), angka(pph21)
    )

    /**
     * A new row takes its base salary from the profile, falling back to 0.0 when it is empty, and
     * starts allowance, deduction and tax at "0".
     */
    companion object {
        /** Baris slip dengan nilai awal dari profil karyawan. */
        fun dariKaryawan(k: KaryawanEntity) = BarisGajiUi(
            karyawanId = k.id,
            nama = k.nama,
            nik = k.nik.orEmpty(),
            npwp = k.npwp.orEmpty(),
            jabatan = k.jabatan.orEmpty(),
            gajiPokok = teksAngka(k.gajiPokok ?: 0.0),
            tunjangan = "0", potongan = "0", pph21 = "0"
        )
    }
}
