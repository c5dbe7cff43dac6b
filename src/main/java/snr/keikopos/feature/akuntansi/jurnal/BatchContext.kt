/*
 * Bundles the repositories, connected-account mappings and per-batch values that journal
 * processing shares, and resolves account codes from function codes with fallbacks. The tipe
 * produk cache and the mutable ditulisHariIni set live as long as the instance.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.shared.repository.JurnalRepository
import snr.keikopos.shared.repository.ReturBeliRepository
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/** Helper kecil yang bundel state batch. */
internal class BatchContext(
    val connectedAccounts: List<ConnectedAccountEntity>,
    val jurnalRepository: JurnalRepository,
    val coARepository: CoARepository,
    val barangRepo: BarangRepository,
    val returBeliRepo: ReturBeliRepository,
    val jualRepo: JualRepository,
    val currentDayStr: String,
    val existingSourceIds: Set<String>,
    val pkpAktif: Boolean,
    val ditulisHariIni: MutableSet<String> = mutableSetOf()
) {
    // Cache lokal untuk nyimpen hasil lookup TipeProduk per KodeBrg biar gak query berulang
    private val tipeProdukCache = mutableMapOf<String, String?>()

    /**
     * Takes the first connected account whose functionCode matches; with no match the result is
     * blank, which persediaanAkunFor treats as unmapped through ifBlank.
     */
    fun findKode(functionCode: String): String = connectedAccounts.find { it.functionCode == functionCode }?.kodeAkun ?: ""

    /**
     * A missing account or a throwing lookup both fall back to the code itself, so callers always
     * get a printable label.
     */
    suspend fun getNama(kode: String): String =
        try { coARepository.getAkunById(kode)?.nama ?: kode } catch (_: Exception) { kode }

    suspend fun createId(): String? = IdGenerator.generateTrxNo(TransactionType.JURNAL)

    fun idHarian(hariKe: String, suffix: String, seq: Int = 0): String = idHarianJurnal(hariKe, suffix, seq)

    /** Resolve akun Persediaan yang sesuai dengan TipeProduk barang di satu baris transaksi. */
    fun persediaanAkunFor(tipeProduk: String?): String {
        // Tries a type-specific function code, then the generic PERSEDIAAN mapping, then a fixed
        // code; e.g. BAHAN_BAKU with STOCK_BAHAN_BAKU unmapped but PERSEDIAAN mapped returns the
        // PERSEDIAAN code, while null or other types skip the first step.
        return when (tipeProduk) {
            "BAHAN_BAKU" -> findKode("STOCK_BAHAN_BAKU").ifBlank { findKode("PERSEDIAAN").ifBlank { "1111031001" } }
            "BARANG_JADI" -> findKode("STOCK_BARANG_JADI").ifBlank { findKode("PERSEDIAAN").ifBlank { "1111031001" } }
            else -> findKode("PERSEDIAAN").ifBlank { "1111031001" }
        }
    }

    /** Lookup TipeProduk barang via Barang.KodeBrg, cached buat skip query berulang. */
    suspend fun getTipeProduk(kodeBarang: String): String? {
        // getOrPut treats a stored null as absent, so only non-null types short-circuit; a kode
        // without a barang or with a failed query is looked up again each call.
        return tipeProdukCache.getOrPut(kodeBarang) {
            try {
                barangRepo.getBarangByKode(kodeBarang)?.tipeProduk
            } catch (_: Exception) {
                // A null here makes persediaanAkunFor use the generic PERSEDIAAN account.
                null
            }
        }
    }
}
