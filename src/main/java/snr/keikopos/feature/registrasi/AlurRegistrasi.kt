package snr.keikopos.feature.registrasi

import snr.keikopos.util.emailValid
import snr.keikopos.util.labelKirimUlang
import snr.keikopos.util.nomorHpValid
import snr.keikopos.util.pesanEmailTidakValid

/**
 * Mesin alur pendaftaran (logika murni). Urutan langkah:
 *
 *   Email → Kode OTP → Tipe usaha → Pilih paket → Data akun & toko.
 *
 * Tidak ada komponen Android di sini.
 */
object AlurRegistrasi {

    /** Panjang kode OTP dari email. */
    const val PANJANG_OTP = 6

    /** Panjang minimum password akun. */
    const val PASSWORD_MIN = 6

    /** Lama masa uji coba — sama untuk semua paket. */
    const val MASA_TRIAL_HARI = 30

    /** Urutan langkah. */
    val urutan: List<LangkahRegistrasi> = listOf(
        LangkahRegistrasi.EMAIL,
        LangkahRegistrasi.OTP,
        LangkahRegistrasi.TIPE_USAHA,
        LangkahRegistrasi.PAKET,
        LangkahRegistrasi.DATA,
    )

    /** Jumlah langkah formulir (untuk teks "Langkah x dari n"). */
    val total: Int get() = urutan.size

    /** Nomor langkah (1..total) untuk teks "Langkah x dari n". */
    fun nomor(langkah: LangkahRegistrasi): Int = urutan.indexOf(langkah) + 1

    /** Langkah berikutnya; bertambat di langkah terakhir. */
    fun berikutnya(langkah: LangkahRegistrasi): LangkahRegistrasi =
        urutan.getOrNull(urutan.indexOf(langkah) + 1) ?: langkah

    /** Langkah sebelumnya; null di langkah pertama. */
    fun sebelumnya(langkah: LangkahRegistrasi): LangkahRegistrasi? =
        urutan.getOrNull(urutan.indexOf(langkah) - 1)

    /**
     * Setelah kode OTP terkirim, langkah EMAIL maju ke OTP; langkah lain tetap.
     */
    fun langkahSetelahKirimOtp(langkah: LangkahRegistrasi): LangkahRegistrasi =
        when (langkah) {
            // Only EMAIL advances, so a resend made from the OTP step keeps the user on OTP
            // instead of moving them forward.
            LangkahRegistrasi.EMAIL -> LangkahRegistrasi.OTP
            else -> langkah
        }

    // ── TAHAP EMAIL ────────────────────────────────────────────────────────────────────────

    /**
     * Apakah kode verifikasi SUDAH terkirim untuk email yang kini ditulis? Dibandingkan
     * dari data, bukan flag mandiri: email yang diganti tidak lagi cocok.
     */
    fun kodeSudahTerkirim(emailTerkirim: String?, emailSekarang: String): Boolean =
        !emailTerkirim.isNullOrBlank() &&
            emailTerkirim.trim().equals(emailSekarang.trim(), ignoreCase = true)

    /** Awal catatan berhasil kirim kode OTP; catatan ini tampil sebagai toast sukses, bukan pita galat. */
    const val PESAN_OTP_TERKIRIM = "Kode OTP telah dikirim"

    /** Teks tombol di tahap email, menurut posisinya. */
    fun labelTombolEmail(sudahKirim: Boolean, sisaCooldownDetik: Int): String =
        when {
            // sudahKirim is checked before the cooldown, so an email that already has a code shows
            // the continue label even while the resend countdown is still running.
            sudahKirim -> "LANJUT KE KODE OTP"
            // While the countdown runs, tombolEmailAktif also returns false unless the code was
            // already sent, so this label appears on a disabled button.
            sisaCooldownDetik > 0 -> labelKirimUlang(sisaCooldownDetik)
            else -> "KIRIM OTP"
        }

    /**
     * Lanjut maju hanya bila kode memang sudah terkirim ke email ini, ATAU tombol kirim
     * sedang boleh dipakai; selalu nonaktif selama proses berjalan.
     */
    fun tombolEmailAktif(sudahKirim: Boolean, sisaCooldownDetik: Int, sibuk: Boolean): Boolean =
        !sibuk && (sudahKirim || sisaCooldownDetik == 0)

    /** Judul panjang tiap langkah. */
    fun judul(langkah: LangkahRegistrasi): String = when (langkah) {
        LangkahRegistrasi.EMAIL -> "Email"
        LangkahRegistrasi.OTP -> "Kode OTP"
        LangkahRegistrasi.TIPE_USAHA -> "Tipe Usaha"
        LangkahRegistrasi.PAKET -> "Pilih Paket"
        LangkahRegistrasi.DATA -> "Data Akun & Toko"
    }

    /** Pesan petunjuk singkat di bawah judul tiap langkah. */
    fun petunjuk(langkah: LangkahRegistrasi): String = when (langkah) {
        LangkahRegistrasi.EMAIL ->
            "Masukkan email yang akan dipakai untuk masuk. Kode verifikasi dikirim ke alamat ini."
        LangkahRegistrasi.OTP ->
            "Masukkan 6 angka dari email yang baru kami kirim. Kode berlaku 10 menit."
        LangkahRegistrasi.TIPE_USAHA ->
            "Pilihan ini menentukan menu, istilah, dan laporan yang muncul. Bisa diubah nanti di Pengaturan."
        // The day count comes from MASA_TRIAL_HARI, so this text follows the constant if it
        // changes.
        LangkahRegistrasi.PAKET ->
            "Semua paket aktif sebagai percobaan $MASA_TRIAL_HARI hari. Setelah itu tinggal pilih lanjut atau turun ke paket yang lebih kecil."
        LangkahRegistrasi.DATA ->
            "Data ini dipakai di struk, nota, dan laporan. Bisa diubah kapan saja setelah masuk."
    }

    // ── VALIDASI MASUKAN ───────────────────────────────────────────────────────────────────

    /**
     * Null bila email + nomor WhatsApp sudah bisa diteruskan. Nomor WhatsApp boleh kosong
     * (tidak wajib), tapi kalau diisi harus benar bentuknya.
     */
    fun validasiEmail(email: String, wa: String): String? {
        // Checks run in order and only the first failure is returned, so a bad email hides any
        // WhatsApp error.
        if (!emailValid(email)) return pesanEmailTidakValid(email)
        // A blank number skips validation entirely. Only a filled-in number has to pass
        // nomorHpValid.
        if (wa.isNotBlank() && !nomorHpValid(wa)) {
            return "Format No. WhatsApp belum benar — contoh: 6281234567890 atau 081234567890 (nomor mobile)."
        }
        return null
    }

    /** Null bila kode OTP terdiri dari [PANJANG_OTP] angka. */
    fun validasiOtp(kode: String): String? {
        // The input is trimmed first, so pasted spaces around the code don't make it fail. For
        // example, " 123456 " passes.
        val bersih = kode.trim()
        if (bersih.isEmpty()) return "Kode OTP belum diisi."
        // Char.isDigit accepts any Unicode digit, not only ASCII 0-9. The length is counted after
        // trimming, so "12345" and "1234567" both get this message.
        if (bersih.length != PANJANG_OTP || !bersih.all(Char::isDigit)) {
            return "Kode OTP terdiri dari $PANJANG_OTP angka."
        }
        return null
    }

    /** Null bila data akhir sudah lengkap dan konsisten. */
    fun validasiData(
        nama: String,
        password: String,
        konfirmasiPassword: String,
        perusahaanNama: String,
    ): String? {
        // The order of these checks decides which single message the user sees. A short password
        // that also doesn't match gets the length message, not the mismatch.
        if (nama.isBlank()) return "Nama lengkap pemilik akun belum diisi."
        // The length counts every character with no trimming, so spaces count toward PASSWORD_MIN.
        // For example, "abc   " has length 6 and passes.
        if (password.length < PASSWORD_MIN) return "Password minimal $PASSWORD_MIN karakter."
        if (password != konfirmasiPassword) return "Konfirmasi password belum sama dengan password."
        if (perusahaanNama.isBlank()) return "Nama toko/perusahaan belum diisi."
        return null
    }

    // ── PENDAFTARAN ────────────────────────────────────────────────────────────────────────

    /**
     * Pendaftaran hanya boleh terjadi bila ada tiket yang tidak kosong.
     */
    fun bolehDaftar(tiket: String?): Boolean = !tiket.isNullOrBlank()

    // ── TEKS ────────────────────────────────────────────────────────────────────────────────

    /**
     * Pesan saat email dipakai akun lain, beserta instruksi agar pengguna tahu langkah
     * berikutnya.
     */
    fun pesanEmailSudahTerdaftar(email: String): String =
        "Email ${email.trim()} sudah terdaftar di SolleRo. " +
            "Silakan masuk dengan password Anda, atau pakai \"Lupa Password\" bila tidak ingat."
}
