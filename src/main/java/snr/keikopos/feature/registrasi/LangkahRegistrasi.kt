package snr.keikopos.feature.registrasi

/**
 * Langkah-langkah formulir pendaftaran, berurutan.
 */
enum class LangkahRegistrasi {
    /** Isi email + WhatsApp. Tombol KIRIM OTP di sini. */
    EMAIL,

    /** Isi kode 6 angka dari email. */
    OTP,

    /** Pilih tipe usaha. Menentukan menu yang akan tampil. */
    TIPE_USAHA,

    /** Pilih paket. Semua paket aktif sebagai percobaan 30 hari. */
    PAKET,

    /** Isi nama, password, perusahaan. */
    DATA,
}
