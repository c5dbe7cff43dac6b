package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKData
import snr.keikopos.shared.network.IAKResponse

/** Produk token/tagihan PLN menurut tipe daftar harga, label, atau kodenya. */
fun adalahProdukPln(tipePricelist: String?, labelTampilan: String?, kodeProduk: String?): Boolean {
    val tipe = tipePricelist?.trim()?.lowercase().orEmpty()
    val label = labelTampilan?.trim()?.lowercase().orEmpty()
    val kode = kodeProduk?.trim()?.lowercase().orEmpty()
    return tipe == "pln" || label == "pln" || label.startsWith("pln ") || "pln" in kode
}

/**
 * Hasil inquiry dari jawaban penyedia: null bila penyedia tidak menjawab sukses (status 1 atau
 * rc 00) atau tidak menyebut nama pelanggan.
 */
fun bacaHasilInquiryPln(nomor: String, rc: String?, status: String?, data: IAKData?): HasilInquiryPln? {
    if (status != "1" && rc != "00") return null
    val nama = data?.name?.trim().orEmpty()
    if (nama.isBlank()) return null
    return HasilInquiryPln(
        idpel = data?.customer_id?.takeIf { it.isNotBlank() } ?: nomor,
        nama = nama,
        tarifDaya = data?.segment_power?.trim().orEmpty(),
        nomorMeter = data?.meter_no.orEmpty(),
        idpelDiketik = nomor,
    )
}

/** Jenis nomor yang diketik kasir: nomor meter atau ID pelanggan. */
fun jenisNomorPln(hasil: HasilInquiryPln): String =
    if (hasil.nomorMeter.isNotBlank() && hasil.nomorMeter == hasil.idpelDiketik) "Nomor Meter" else "ID Pelanggan"

/**
 * Cek nomor meter/ID pelanggan PLN [nomor] (11–12 digit) lewat [inquiry] sebelum token dibeli.
 */
suspend fun cekIdpelPln(nomor: String, inquiry: suspend (String) -> IAKResponse): StatusCekPln {
    val bersih = nomor.trim()
    val aman = "Tidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang."
    if (!bersih.all(Char::isDigit) || bersih.length !in 11..12) {
        return StatusCekPln.TidakValid(
            "Nomor PLN belum bisa diproses\n\nNomor meter atau ID pelanggan PLN berupa angka 11–12 digit, " +
                "tetapi yang diisi: \"$bersih\".\n\n$aman"
        )
    }
    val jawab = try {
        inquiry(bersih)
    } catch (e: Exception) {
        return StatusCekPln.TidakValid("Gagal menghubungi IAK: ${e.message}\n\n$aman")
    }
    val rc = jawab.rc ?: jawab.iakData?.rc
    val hasil = bacaHasilInquiryPln(bersih, rc, jawab.status ?: jawab.iakData?.status, jawab.iakData)
        ?: return StatusCekPln.TidakValid(
            "Nomor PLN belum bisa diproses\n\nInquiry PLN gagal" +
                ((jawab.message ?: jawab.iakData?.message)?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: " (kode ${rc ?: "-"}).") +
                "\n\n$aman"
        )
    return StatusCekPln.Valid(hasil)
}
