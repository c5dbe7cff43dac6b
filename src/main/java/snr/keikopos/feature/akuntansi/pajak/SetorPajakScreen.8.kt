package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.feature.laporan.pajak.StatusSetor
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.ui2.components.ErpButton

@Composable
    private fun KartuKewajiban(
        baris: BarisKewajibanLayar,
        setoranMasa: List<SetoranPajak>,
        onSetor: () -> Unit,
    ) {
        val k = baris.kewajiban
        WinUiCard {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(k.jenis.label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    LencanaStatus(status = k.status)
                }
                Text(
                    "Kewajiban ${uang(k.kewajiban)} · disetor ${uang(k.disetor)} · sisa ${uang(k.sisa)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "Setor paling lambat ${k.jatuhTempoSetor} · lapor ${k.jatuhTempoLapor}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The suffix depends on whether namaAkunPajak is blank, while the colour below
                // depends on akunAda. These are separate flags, so the text and the colour can
                // disagree.
                val infoAkun = buildString {
                    append("Akun: ${baris.akunPajakDefault}")
                    if (baris.namaAkunPajak.isNotBlank()) append(" · ${baris.namaAkunPajak}")
                    else append(" (tidak ada di CoA — pilih akun lain saat menyetor)")
                }
                // The error colour marks a default account that akunAda says is missing.
                Text(
                    infoAkun,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (baris.akunAda) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.error,
                )
                // A blank note is skipped entirely.
                if (k.catatan.isNotBlank()) {
                    Text(
                        k.catatan,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Recorded payments for the period are joined into one line separated by ", ".
                // Nothing is shown when there are none.
                if (setoranMasa.isNotEmpty()) {
                    Text(
                        "Setoran tercatat: ${setoranMasa.joinToString(", ") { "${uang(it.jumlah)} (tgl ${it.tanggalSetor})" }}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Both labels call the same onSetor. The label becomes "Catat setoran" only when
                // the status is LUNAS and the obligation is at most 0.01, so a zero amount or a
                // tiny leftover still offers a way to record a payment. Every other case shows
                // "Setor".
                ErpButton(
                    text = if (k.status == StatusSetor.LUNAS && k.kewajiban <= 0.01) "Catat setoran" else "Setor",
                    modifier = Modifier.padding(top = CommonUiDimens.spacingXs),
                    onClick = onSetor,
                )
            }
        }
    }
