package snr.keikopos.shared.pajak

/** Hasil pemisahan PPN: dasar pengenaan pajak [dpp] dan [ppn]-nya. */
data class PpnTerpisah(val dpp: Double, val ppn: Double)

/**
 * Pisahkan PPN dari [nilai] menurut [tipePpn]: INCLUDED = PPN sudah di dalam nilai
 * (dpp = nilai / (1 + rate/100)), NON_PPN = tanpa PPN, selain itu nilai adalah DPP dan PPN
 * ditambahkan (nilai × rate/100). Rate 0 atau kurang = tanpa PPN.
 */
fun pisahPpn(nilai: Double, tipePpn: String?, ratePersen: Double): PpnTerpisah {
    val tipe = tipePpn?.trim()?.uppercase().orEmpty()
    if (tipe == "NON_PPN" || ratePersen <= 0.0) return PpnTerpisah(nilai, 0.0)
    return if (tipe == "INCLUDED") {
        val dpp = nilai / (1.0 + ratePersen / 100.0)
        PpnTerpisah(dpp, nilai - dpp)
    } else {
        PpnTerpisah(nilai, nilai * ratePersen / 100.0)
    }
}
