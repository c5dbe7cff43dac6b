/*
 * Builds the string keys that name upstream data sources: fixed constants for static sources, and
 * functions that join a prefix, a colon and an entity value for per-entity sources.
 */
package snr.keikopos.feature.operasional

/**
 * Kunci sumber stabil lapisan HULU. Konstanta untuk kunci statis; kunci per-entitas dari fungsi
 * (mis. `stok:001`).
 */
object KunciSumber {
    const val OMZET = "omzet"
    const val TUNAI_MASUK = "tunai_masuk"
    const val TUNAI_KELUAR = "tunai_keluar"
    const val KAS_MASUK_MANUAL = "kas_masuk_manual"
    const val KAS_KELUAR_MANUAL = "kas_keluar_manual"
    const val BIAYA = "biaya"
    const val BELI = "beli"
    const val HUTANG = "hutang"
    const val PIUTANG = "piutang"
    const val RETUR_JUAL = "retur_jual"
    const val RETUR_BELI = "retur_beli"
    const val FEE_REKANAN = "fee_rekanan"
    const val OVERHEAD = "overhead"
    const val DP_SUPPLIER = "dp_supplier"
    const val EKSPEDISI = "ekspedisi"
    const val GAJI = "gaji"
    const val KASBON = "kasbon"
    const val TAGIHAN_PIUTANG = "tagihan_piutang"
    const val TAGIHAN_HUTANG = "tagihan_hutang"
    const val OVERRIDE = "override"
    const val VOID = "void"
    const val PESANAN = "pesanan"
    /**
     * The argument is inserted as given, so bankMasuk("001") yields "bank_masuk:001", while
     * bankKeluar("001") yields a different key, "bank_keluar:001".
     */
    fun bankMasuk(kode: String) = "bank_masuk:$kode"
    fun terlaris(kode: String) = "terlaris:$kode"
    /**
     * Two values go after the colon, joined by "|": kasir("t1", "7") gives "kasir:t1|7".
     */
    fun kasir(tanggal: String, userId: String) = "kasir:$tanggal|$userId"
    fun stokBarang(kode: String) = "stok:$kode"
    fun spk(noSpk: String) = "spk:$noSpk"
    fun belanjaSupplier(nama: String) = "belanja_supplier:$nama"
    fun bankKeluar(kode: String) = "bank_keluar:$kode"
}
