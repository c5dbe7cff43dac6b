package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.feature.laporan.pajak.StatusSetor
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.util.DateTimeUtils

@Composable
private fun KartuKewajiban(
    baris: BarisKewajibanLayar,
    setoranMasa: List<SetoranPajak>,
    onSetor: () -> Unit,
) {
    val k = baris.kewajiban
    WinUiCard {
        kartuKewajibanIsi(k, baris, setoranMasa, onSetor, this)
    }
}

@Composable
private fun LencanaStatus(status: StatusSetor) {
    val (teks, warna) = when (status) {
        StatusSetor.NIHIL -> "NIHIL" to MaterialTheme.colorScheme.onSurfaceVariant
        StatusSetor.BELUM -> "BELUM SETOR" to MaterialTheme.colorScheme.error
        StatusSetor.SEBAGIAN -> "SEBAGIAN" to orangeMaterial
        StatusSetor.LUNAS -> "LUNAS" to successSoft
    }
    val tone = when (status) {
        StatusSetor.NIHIL -> ErpPillTone.NEUTRAL
        StatusSetor.BELUM -> ErpPillTone.DANGER
        StatusSetor.SEBAGIAN -> ErpPillTone.WARNING
        StatusSetor.LUNAS -> ErpPillTone.SUCCESS
    }
    ErpStatusPill(teks, tone = tone)
}

private fun tahunMasa(): List<String> {
    // The year is the first four characters of the current date-time string, and a fixed fallback
    // year is used if they are not a number. The list holds six years, newest first, so 2025 gives
    // 2025 down to 2020.
    val tahunIni = DateTimeUtils.getCurrentDateTimeString().take(4).toIntOrNull() ?: 2026
    return (tahunIni downTo tahunIni - 5).map { it.toString() }
}

private suspend fun daftarKasBankDariCoa(switcher: RepositorySwitcher): List<String> {
    // Tentukan kode akun mana saja yang termasuk kas/bank lewat dua jalur:
    //  1) pemetaan fungsi sistem di connected_account (KAS / BANK),
    //  2) header akun yang namanya memuat "kas"/"bank".
    val akun = runCatching { switcher.coARepository.getAllAkun().firstOrNull().orEmpty() }
        .onFailure { println("[SetorPajak] gagal memuat CoA: ${it.message}") }
        .getOrDefault(emptyList())

    val headers = runCatching { switcher.coARepository.allHeaders.firstOrNull().orEmpty() }
        .onFailure { println("[SetorPajak] gagal memuat header CoA: ${it.message}") }
        .getOrDefault(emptyList())
    // Any header whose name contains "kas" or "bank" anywhere, in any case, counts.
    val headerKasBank = headers
        .filter { it.nama.contains("kas", ignoreCase = true) || it.nama.contains("bank", ignoreCase = true) }
        .map { it.id }
        .toSet()

    // A missing KAS or BANK mapping is dropped, so zero, one or two codes come back.
    val dariPemetaan = runCatching {
        val connected = switcher.connectedAccountRepository
        listOfNotNull(
            connected.getByFunctionCode("KAS")?.kodeAkun,
            connected.getByFunctionCode("BANK")?.kodeAkun,
        )
    }.onFailure { println("[SetorPajak] gagal memuat pemetaan kas/bank: ${it.message}") }
        .getOrDefault(emptyList())

    // A source that fails to load counts as empty, so the list only gets shorter instead of
    // throwing. Sorting uses the "code - name" string, so accounts are ordered lexically by code.
    return akun
        .filter { it.kodeAkun in dariPemetaan || it.headerId in headerKasBank }
        .map { "${it.kodeAkun} - ${it.nama}" }
        .distinct()
        .sorted()
}
