package snr.keikopos.feature.produksi

// Ringkasan bahan sebuah SPK: total dan yang dikirim, masing-masing beserta jumlah roll.
data class RingkasBahanSpk(
    val total: Double = 0.0, val roll: Int = 0,
    val kirim: Double = 0.0, val rollKirim: Int = 0,
)
