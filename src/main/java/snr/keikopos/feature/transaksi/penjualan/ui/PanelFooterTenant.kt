package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.tenant.HasilPindahTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tenant.TenantPilihan
import snr.keikopos.feature.tenant.pindahTenantLengkap
import snr.keikopos.feature.tenant.unduhDataTenant

/**
 * Pindah ke tenant [email] dari bilah status penjualan (unduh datanya dulu bila belum ada):
 * [setSedang] tenant yang sedang dipindah, [setGalat] pesan gagal, [setProgres] status, dan
 * [setTampil] false menutup dialog bila berhasil.
 */
suspend fun kirimEmailPindahTenant(
    email: String,
    setSedang: (String?) -> Unit,
    setGalat: (String?) -> Unit,
    setProgres: (String?) -> Unit,
    setTampil: (Boolean) -> Unit,
) {
    setSedang(email)
    setGalat(null)
    val hasil = pindahTenantLengkap(email, onProgres = { setProgres(it) })
    setSedang(null)
    setProgres(null)
    when (hasil) {
        is HasilPindahTenant.Sukses -> setTampil(false)
        is HasilPindahTenant.Gagal -> setGalat(hasil.pesan)
        is HasilPindahTenant.ButuhUnduh -> setGalat("Data tenant ${hasil.email} belum ada di perangkat ini.")
    }
}

/**
 * Unduh data tenant [email] ke perangkat ini: [setUnduh] tenant yang diunduh, [setPersen] fraksi
 * unduhan, [setGalat] pesan gagal; sesudahnya daftar tenant dimuat ulang lewat [setDaftar].
 */
suspend fun kirimEmailUnduhTenant(
    email: String,
    setUnduh: (String?) -> Unit,
    setPersen: (Float?) -> Unit,
    setGalat: (String?) -> Unit,
    setDaftar: (List<TenantPilihan>) -> Unit,
) {
    setUnduh(email)
    setGalat(null)
    val galat = unduhDataTenant(email) { diterima, total -> setPersen(if (total > 0) diterima.toFloat() / total else null) }
    setUnduh(null)
    setPersen(null)
    setGalat(galat)
    setDaftar(PindahTenant.daftar())
}
