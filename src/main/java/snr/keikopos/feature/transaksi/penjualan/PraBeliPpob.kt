package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKResponse

/** Menentukan apakah sebuah produk perlu tahap pra-beli, dan jenis apa. */
fun jenisPraBeli(
    tipePricelist: String? = null,
    kodeProduk: String? = null,
    labelTampilan: String? = null
): JenisPraBeli {
    val tipe = tipePricelist?.trim()?.lowercase().orEmpty()
    val kode = kodeProduk?.trim()?.lowercase().orEmpty()
    val label = labelTampilan?.trim()?.lowercase().orEmpty()
    return when {
        // Order matters: GAME is checked before PLN and OVO, so a product labelled "game" never
        // goes to the PLN or OVO check.
        tipe == "game" || label == "game" -> JenisPraBeli.GAME
        // The original untrimmed values are passed here, not the normalised tipe/kode/label.
        // Normalisation is left to adalahProdukPln.
        adalahProdukPln(tipePricelist, labelTampilan, kodeProduk) -> JenisPraBeli.PLN
        // The check on kode is a substring match, so any product code containing "ovo" is treated
        // as OVO.
        tipe == "ovo" || "ovo" in kode -> JenisPraBeli.OVO
        else -> JenisPraBeli.TIDAK_PERLU
    }
}

/** Judul layar pra-beli per jenis. */
fun labelJenisPraBeli(jenis: JenisPraBeli): String = when (jenis) {
    JenisPraBeli.PLN -> "Token PLN"
    JenisPraBeli.OVO -> "OVO"
    JenisPraBeli.GAME -> "Game"
    // This returns an empty string because no pre-purchase screen is shown for this type.
    JenisPraBeli.TIDAK_PERLU -> ""
}

/**
 * Bagian format ID game dari respons API IAK `api/game/format`.
 * Bagian-bagian dipisah `|` (kurung siku di awal/akhir dibuang).
 * Contoh `"userid|zoneid"` → `["userid","zoneid"]`.
 */
fun bagianFormatGame(formatGameId: String?): List<String> {
    // Only one leading "[" and one trailing "]" are removed. A null format returns an empty list,
    // which callers treat as "format unknown" and do not validate.
    val mentah = formatGameId?.trim()?.removePrefix("[")?.removeSuffix("]") ?: return emptyList()
    return mentah.split("|").map { it.trim() }.filter { it.isNotBlank() }
}

/** Label tampilan untuk satu bagian format game. */
fun labelBagianGame(bagian: String): String = when (bagian.trim().lowercase()) {
    "userid" -> "ID Pemain"
    "zoneid" -> "Zone ID"
    "serverid" -> "Server"
    "rolename" -> "Nama Pemain"
    else -> bagian
}

/** Petunjuk format dalam bentuk IAK asli, mis. `"userid|zoneid"`. */
fun petunjukFormatGame(bagian: List<String>): String = bagian.joinToString("|")

/** Petunjuk format dalam bentuk ramah pengguna, mis. `"ID Pemain + Zone ID"`. */
fun labelPetunjukFormatGame(bagian: List<String>): String =
    bagian.joinToString(" + ") { labelBagianGame(it) }

/**
 * Memvalidasi ID game terhadap format resmi dari IAK. Input harus memuat SEMUA bagian
 * format dipisah `|`, dan tidak ada bagian yang kosong.
 *
 * @return pesan alasan kalau TIDAK valid; `null` kalau valid (atau format tidak diketahui).
 */
fun validasiFormatGame(input: String, bagian: List<String>): String? {
    if (bagian.isEmpty()) return null // format tidak diketahui → tidak divalidasi
    val bagianInput = input.trim().split("|").map { it.trim() }
    // A count mismatch blocks in both directions: "123|456" against ["userid"] fails, and "123"
    // against ["userid","zoneid"] fails. Inner blanks also fail, so "123||" is rejected even when
    // the count happens to match.
    val benar = bagianInput.size == bagian.size && bagianInput.none { it.isBlank() }
    return if (benar) null else
        "ID pemain game ini harus ditulis dalam format ${petunjukFormatGame(bagian)} " +
            "(${labelPetunjukFormatGame(bagian)}), tetapi yang diisi: \"${input.trim()}\"."
}

/** Pesan pemblokiran top-up karena format ID game tidak valid. */
fun pesanFormatGameDitolak(nomor: String, alasan: String): String =
    "ID pemain belum bisa diproses\n\n" +
        "$alasan\n\n" +
        "Format itu datang langsung dari IAK (`api/game/format`). Kalau bentuknya tidak sesuai, " +
        "top-up gagal dengan kode 141 (ID/Zone/Server tidak valid) atau 142 (ID pemain tidak " +
        "valid) padahal uang sudah diterima.\n\n" +
        "Tidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang."

/**
 * Pesan pemblokiran top-up OVO: nomor tidak dikenali IAK (rc 14) atau inquiry gagal
 * karena sebab lain.
 */
fun pesanOvoDitolak(nomor: String, rc: String?, pesanIak: String?): String {
    val sebab = when {
        rc == "14" ->
            "Nomor OVO $nomor tidak dikenali IAK (kode 14 INCORRECT DESTINATION NUMBER). " +
                "Pastikan nomor OVO benar (biasanya 08xxxxxxxxxx) dan masih aktif sebagai akun OVO."
        else ->
            "Inquiry OVO gagal" +
                (pesanIak?.trim()?.takeIf { it.isNotBlank() }?.let { ": $it" }
                    ?: " (kode ${rc ?: "-"}).") +
                " Pemilik nomor belum bisa dipastikan."
    }
    return "Nomor OVO belum bisa diproses\n\n" +
        "$sebab\n\n" +
        "Tidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang."
}

/**
 * Menjalankan pengecekan pra-beli sesuai jenisnya (PLN, OVO, atau game).
 */
suspend fun cekPraBeliPpob(
    nomor: String,
    jenis: JenisPraBeli,
    gameCode: String? = null,
    inquiryPln: suspend (String) -> IAKResponse,
    inquiryOvo: suspend (String) -> IAKResponse,
    gameFormat: suspend (String) -> IAKResponse
): StatusPraBeli = when (jenis) {
    JenisPraBeli.PLN ->
        when (val hasil = cekIdpelPln(nomor, inquiryPln)) {
            is StatusCekPln.Valid -> StatusPraBeli.Lanjut(
                hasil.hasil.idpel,
                hasil.hasil.nama.ifBlank { "(nama pelanggan belum bisa dipastikan)" },
                hasil.hasil.tarifDaya,
                jenisNomorPln(hasil.hasil)
            )
            is StatusCekPln.TidakValid -> StatusPraBeli.Blokir(hasil.pesan)
        }
    JenisPraBeli.OVO -> cekOvoPpob(nomor, inquiryOvo)
    JenisPraBeli.GAME -> cekGamePpob(nomor, gameCode, gameFormat)
    // Tidak perlu pra-beli → lanjut tanpa verifikasi.
    JenisPraBeli.TIDAK_PERLU -> StatusPraBeli.Lanjut(nomor)
}

/** Verifikasi nomor OVO via inquiry IAK. */
private suspend fun cekOvoPpob(
    nomor: String,
    panggilInquiry: suspend (String) -> IAKResponse
): StatusPraBeli {
    val bersih = nomor.trim()
    if (bersih.isEmpty()) {
        return StatusPraBeli.Blokir(pesanOvoDitolak(bersih, null, "Nomor OVO belum diisi"))
    }
    // Digits only, 10 to 13 characters. This is checked before any network call, so bad input
    // never reaches IAK.
    if (!bersih.all(Char::isDigit) || bersih.length !in 10..13) {
        return StatusPraBeli.Blokir(
            "Nomor OVO belum bisa diproses\n\n" +
                "Nomor OVO harus berupa angka 10–13 digit, tetapi yang diisi: \"$bersih\".\n\n" +
                "Tidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang."
        )
    }
    // A failed call blocks the OVO purchase, while for games a failed format check lets the
    // purchase continue. The difference in policy is intentional.
    val response = try {
        panggilInquiry(bersih)
    } catch (e: Exception) {
        return StatusPraBeli.Blokir(
            "Gagal menghubungi IAK: ${e.message}\n\nTidak ada transaksi yang dikirim ke IAK — aman untuk dicoba lagi."
        )
    }
    // Top-level fields take priority, and the nested iakData values are used only when the
    // top-level ones are null.
    val rc = response.rc ?: response.iakData?.rc
    val status = response.status ?: response.iakData?.status
    // This status is checked before the inquiry result is read, so an unverified number continues
    // instead of being blocked for missing data.
    if (status == "TIDAK_DIVERIFIKASI") {
        // Tidak ada verifikasi dari penyedia → lanjutkan tapi akui ketidakpastiannya.
        return StatusPraBeli.Lanjut(bersih, detail = "(nomor belum diverifikasi penyedia)")
    }
    // The OVO response goes through the PLN inquiry reader. A null result means the provider did
    // not confirm the number, and the purchase is blocked.
    val hasil = bacaHasilInquiryPln(bersih, rc, status, response.iakData)
    if (hasil == null) {
        val pesanIak = response.message ?: response.iakData?.message
        return StatusPraBeli.Blokir(pesanOvoDitolak(bersih, rc, pesanIak))
    }
    // hasil.nama = nama pemilik nomor dari hasil inquiry.
    return StatusPraBeli.Lanjut(bersih, hasil.nama, "")
}

/**
 * Cek format ID game via `api/game/format` — memastikan ID yang diisi cocok dengan
 * format resmi game itu, agar top-up tidak gagal dengan kode 141/142 padahal uang sudah
 * diterima.
 */
private suspend fun cekGamePpob(
    nomor: String,
    gameCode: String?,
    panggilFormat: suspend (String) -> IAKResponse
): StatusPraBeli {
    val bersih = nomor.trim()
    if (bersih.isEmpty()) {
        return StatusPraBeli.Blokir(
            "ID pemain game belum diisi\n\nTidak ada transaksi yang dikirim ke IAK."
        )
    }
    // Without a game code the format cannot be looked up, so the purchase continues with a warning
    // in detail.
    if (gameCode.isNullOrBlank()) {
        return StatusPraBeli.Lanjut(bersih, detail = "Format ID tidak bisa dipastikan (kode game tidak dikenali)")
    }
    // If the format lookup fails, the purchase continues with a note rather than being blocked,
    // because the game ID itself has not been shown to be wrong.
    val response = try {
        panggilFormat(gameCode)
    } catch (e: Exception) {
        return StatusPraBeli.Lanjut(bersih, detail = "Cek format gagal: ${e.message}")
    }
    val bagian = bagianFormatGame(response.iakData?.formatGameId)
    // Without format parts there is nothing to validate against, so the purchase continues with no
    // detail.
    if (bagian.isEmpty()) {
        return StatusPraBeli.Lanjut(bersih)
    }
    validasiFormatGame(bersih, bagian)?.let { return StatusPraBeli.Blokir(pesanFormatGameDitolak(bersih, it)) }
    return StatusPraBeli.Lanjut(bersih, detail = "Format ID: ${petunjukFormatGame(bagian)}")
}

/** Normalisasi nama untuk perbandingan: huruf kecil, alfanumerik saja. */
fun normNamaGame(nama: String?): String =
    nama.orEmpty().lowercase().filter { it.isLetterOrDigit() }

/** Ringkasan baris detail pelanggan untuk konfirmasi pra-beli. */
fun ringkasPraBeli(status: StatusPraBeli.Lanjut): String = buildString {
    if (status.nama.isNotBlank()) append(status.nama)
    if (status.detail.isNotBlank()) {
        // The separator is added only when a name was already written, so a detail with no name
        // appears without a leading " • ".
        if (isNotEmpty()) append(" • ")
        append(status.detail)
    }
}
