package snr.keikopos.db.seeder

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/**
 * Bagan akun (CoA) bawaan tenant baru.
 *
 * Susunan kode: kategori = digit pertama, grup = 4 digit pertama, header = 6 digit pertama,
 * akun = 10 digit (mis. 1111021001: kategori 1 AKTIVA, grup 1111 Aktiva Lancar, header 111102
 * Bank). Kode yang dicari program sendiri ada semua: 1111011001 (KAS), 1111021001 (BANK),
 * header 111102 (akun EDC), 1111031001/1005/1006/1007 (persediaan), 5511011008/1009 (produksi),
 * kategori 1 (grup bank) dan 5 (biaya).
 *
 * Hanya baris yang belum ada yang disisipkan: aman dipanggil di setiap login, tidak menimpa
 * perubahan pengguna, dan akun yang sudah dihapus lunak tidak dihidupkan lagi.
 */
object CoASeeder {

    /** Tipe usaha yang memakai tiket servis (menu HANYA_SERVIS). */
    private val TIPE_SERVIS = setOf("ELEKTRONIK", "BENGKEL")

    private val kategori = listOf(
        AkunCategoryEntity(1, "AKTIVA"),
        AkunCategoryEntity(2, "PASSIVA"),
        AkunCategoryEntity(3, "PENDAPATAN"),
        AkunCategoryEntity(4, "HPP"),
        AkunCategoryEntity(5, "BIAYA"),
    )

    private val grup = listOf(
        AkunGroupEntity(1111, 1, "Aktiva Lancar"),
        AkunGroupEntity(1211, 1, "Aktiva Tetap"),
        AkunGroupEntity(2111, 2, "Kewajiban Lancar"),
        AkunGroupEntity(2311, 2, "Modal"),
        AkunGroupEntity(3111, 3, "Pendapatan Usaha"),
        AkunGroupEntity(3211, 3, "Pendapatan Lain-lain"),
        AkunGroupEntity(4111, 4, "Harga Pokok Penjualan"),
        AkunGroupEntity(5111, 5, "Biaya Operasional"),
        AkunGroupEntity(5511, 5, "Biaya Produksi"),
    )

    // Hanya header Kas dan Bank yang namanya memuat "kas"/"bank": layar bank dan setor pajak
    // memilih akun kas/bank lewat nama header.
    private val header = listOf(
        AkunHeaderEntity(111101, 1111, "Kas"),
        AkunHeaderEntity(111102, 1111, "Bank"),
        AkunHeaderEntity(111103, 1111, "Persediaan"),
        AkunHeaderEntity(111104, 1111, "Piutang"),
        AkunHeaderEntity(111105, 1111, "Uang Muka"),
        AkunHeaderEntity(111106, 1111, "Giro"),
        AkunHeaderEntity(121101, 1211, "Aktiva Tetap"),
        AkunHeaderEntity(121102, 1211, "Akumulasi Penyusutan"),
        AkunHeaderEntity(211101, 2111, "Hutang Usaha"),
        AkunHeaderEntity(211102, 2111, "Hutang Pajak"),
        AkunHeaderEntity(231101, 2311, "Modal"),
        AkunHeaderEntity(311101, 3111, "Penjualan"),
        AkunHeaderEntity(321101, 3211, "Pendapatan Lain-lain"),
        AkunHeaderEntity(411101, 4111, "Harga Pokok Penjualan"),
        AkunHeaderEntity(511101, 5111, "Biaya Operasional"),
        AkunHeaderEntity(551101, 5511, "Biaya Produksi"),
    )

    private const val DEBET = "Debet"
    private const val KREDIT = "Kredit"

    private fun akun(kode: String, nama: String, normalPost: String) =
        AkunEntity(kodeAkun = kode, headerId = kode.take(6).toInt(), nama = nama, normalPost = normalPost)

    private val akunUmum = listOf(
        akun("1111011001", "Kas", DEBET),
        akun("1111021001", "Bank", DEBET),
        akun("1111031001", "Persediaan Barang Dagang", DEBET),
        akun("1111031005", "Persediaan Bahan Baku", DEBET),
        akun("1111031006", "Persediaan Dalam Proses (WIP)", DEBET),
        akun("1111031007", "Persediaan Barang Jadi", DEBET),
        akun("1111041001", "Piutang Usaha", DEBET),
        akun("1111051001", "Uang Muka Pembelian", DEBET),
        akun("1111061001", "Giro Beredar", DEBET),
        akun("1211011001", "Peralatan dan Inventaris", DEBET),
        akun("1211021001", "Akumulasi Penyusutan Aktiva Tetap", KREDIT),
        akun("2111011001", "Hutang Usaha", KREDIT),
        akun("2111011002", "Hutang Ekspedisi", KREDIT),
        akun("2111021001", "Hutang PPN", KREDIT),
        akun("2111021002", "Hutang PPh 23", KREDIT),
        akun("2311011001", "Modal Pemilik", KREDIT),
        akun("2311011002", "Laba Ditahan", KREDIT),
        akun("3111011001", "Penjualan", KREDIT),
        akun("3211011001", "Pendapatan Lain-lain", KREDIT),
        akun("4111011001", "Harga Pokok Penjualan", DEBET),
        akun("5111011001", "Biaya Gaji Karyawan", DEBET),
        akun("5111011002", "Biaya Listrik, Air dan Telepon", DEBET),
        akun("5111011003", "Biaya Sewa", DEBET),
        akun("5111011004", "Biaya Operasional Lain-lain", DEBET),
        akun("5111011005", "Biaya Administrasi Kartu", DEBET),
        akun("5111011006", "Biaya Poin Member", DEBET),
        akun("5111011007", "Biaya Selisih Persediaan", DEBET),
        akun("5511011008", "Biaya Produksi Gagal", DEBET),
        akun("5511011009", "Selisih Produksi", DEBET),
    )

    /** Pendapatan terpisah untuk invoice tiket servis (PENDAPATAN_PART / PENDAPATAN_JASA). */
    private val akunServis = listOf(
        akun("3111011002", "Pendapatan Penjualan Sparepart", KREDIT),
        akun("3111011003", "Pendapatan Jasa Servis", KREDIT),
    )

    /** Akun bawaan untuk [tipeUsaha] (huruf besar/kecil diabaikan). */
    private fun akunBawaan(tipeUsaha: String?): List<AkunEntity> {
        val tipe = tipeUsaha?.trim()?.uppercase().orEmpty()
        return if (tipe in TIPE_SERVIS) akunUmum + akunServis else akunUmum
    }

    suspend fun seed(db: KeikoDatabase, tipeUsaha: String?) {
        db.akunCategoryDao().insertIfMissing(kategori)
        db.akunGroupDao().insertIfMissing(grup)
        db.akunHeaderDao().insertIfMissing(header)
        db.akunDao().insertIfMissing(akunBawaan(tipeUsaha))
    }
}
