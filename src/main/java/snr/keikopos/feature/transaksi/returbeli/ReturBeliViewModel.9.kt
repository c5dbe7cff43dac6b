package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Builds the bank choices for a purchase return from the chart of accounts; all work runs in the
 * supplied scope, so cancelling that scope drops a pending load.
 */
class ReturBeliViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val scope: CoroutineScope
) {

    private fun loadBankList() {
        scope.launch {
            try {
                val coARepo = repositorySwitcher.getCoARepository()

                // --- LOGIC CERDAS (TRIPLE NODE) ---
                // 1. Ambil Grup Temanya
                val allGroups = coARepo.allGroups.first()
                // Only groups with categoryId 1 count; if none match, the header and account sets
                // end up empty and an empty list is still passed on.
                val bankGroupIds = allGroups
                    .filter { it.categoryId == 1 } // Ambil Grup dengan categoryId 1
                    .map { it.id }.toSet()

                // 2. Ambil Header Anaknya yang namanya mengandung "BANK"
                val allHeaders = coARepo.allHeaders.first()
                // A header qualifies only when both rules hold, so a "BANK" header under another
                // group is left out.
                val bankHeaderIds = allHeaders
                    .filter { header ->
                        header.groupId in bankGroupIds &&
                                header.nama.contains("BANK", ignoreCase = true)
                    }
                    .map { it.id }.toSet()

                // 3. Ambil Akun Ujungnya (Tampilkan HANYA yang headerId-nya cocok dengan Header Bank)
                val allAkun = coARepo.allAkun.first()
                // Each entry reads "kodeAkun - nama", e.g. "1101 - BCA".
                val bankList = allAkun
                    .filter { it.headerId in bankHeaderIds }
                    .map { "${it.kodeAkun} - ${it.nama}" }

                // Only reached when all three reads succeed; on failure the previous list is left
                // unchanged.
                setAvailableBanks(bankList)

            } catch (e: Exception) {
                println("Error loading banks: ${e.message}")
                // Errors are logged rather than rethrown, so the launched coroutine never fails to
                // its scope.
                AppErrorLog.lapor(
                    "UI",
                    "loadBankList",
                    "Error loading banks: ${e.message}",
                    e::class.simpleName
                )
            }
        }
    }
}
