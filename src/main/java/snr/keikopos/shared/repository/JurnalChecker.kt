/*
 * check gathers the codes of CoA accounts that are not deleted. It then walks every active,
 * non-void journal head and sums the debit and credit of its detail rows. It reports one imbalance
 * issue per head plus one issue per row whose account code is missing from that set. The result
 * pairs the number of heads checked with all issues found.
 */
package snr.keikopos.shared.repository

import kotlin.math.abs
import kotlinx.coroutines.flow.first
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.formatThousandSeparator

/**
 * Diagnosa jurnal yang sah (tidak terhapus, tidak batal): debet ≠ kredit ("NOT_BALANCE") dan baris
 * yang akunnya tidak ada atau sudah dihapus di CoA ("INVALID_AKUN").
 */
class JurnalChecker(private val db: KeikoDatabase) {

    data class JurnalIssue(
        val noTrx: String,
        val tanggal: String,
        val jenisTrx: String,
        val keterangan: String,
        val detail: String,
        val issueType: String,
    )

    data class CheckResult(val totalJurnal: Int, val issues: List<JurnalIssue>)

    suspend fun check(): CheckResult {
        val akunAktif = db.akunDao().getAllAkun().first().filter { it.isDeleted == 0 }.map { it.kodeAkun }.toSet()
        val heads = db.jurnalHeadDao().selectAktif().filter { it.isVoid == 0 }
        val issues = heads.flatMap { h ->
            val details = db.jurnalDetailDao().selectByHeadId(h.id)
            fun issue(detail: String, tipe: String) = JurnalIssue(h.noTrx, h.tanggal.take(10), h.tipe, h.keterangan, detail, tipe)
            val debet = details.sumOf { it.debet }
            val kredit = details.sumOf { it.kredit }
            // A tolerance of 0.005 absorbs rounding: debit 100.004 against credit 100.000 passes,
            // while a gap of 0.005 or more is reported as NOT_BALANCE.
            val seimbang = if (abs(debet - kredit) >= 0.005) {
                listOf(issue("debet ${formatThousandSeparator(debet)} ≠ kredit ${formatThousandSeparator(kredit)}", NOT_BALANCE))
            } else emptyList()
            // Rows are matched against the active-code set built at the top of check; a blank
            // account code is shown as "(kosong)" in the message.
            seimbang + details.filter { it.kodeAkun !in akunAktif }
                .map { issue("baris ${it.urutan}: akun ${it.kodeAkun.ifBlank { "(kosong)" }} tidak ada di CoA", INVALID_AKUN) }
        }
        return CheckResult(heads.size, issues)
    }

    companion object {
        const val NOT_BALANCE = "NOT_BALANCE"
        const val INVALID_AKUN = "INVALID_AKUN"
    }
}
