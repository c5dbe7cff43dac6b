package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import snr.keikopos.feature.laporan.pajak.AturanSetorPajak
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.ui2.components.WinUiToggleSwitch

// Form fields of the setor pajak card: the masa pajak dropdowns and, for
// non-PKP, the PPh Final UMKM and pembebasan OP toggles.
@Composable
private fun ColumnScope.SetorPajakFields(
    focusManager: FocusManager,
    periode: MutableState<PeriodeSetor>,
    pkp: MutableState<Boolean>,
    finalUmkm: MutableState<Boolean>,
    pembebasanOp: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dropdown shows and returns month names, not numbers, so updateBulan receives the
            // name string produced by namaBulan.
            CustomExposedDropdown(
                value = AturanSetorPajak.namaBulan(periodeOf(periode).bulan),
                label = "Bulan masa pajak",
                items = (1..12).map { AturanSetorPajak.namaBulan(it) },
                onValueChange = { updateBulan(periode, it) },
                modifier = Modifier.fillMaxWidth(0.45f),
                onNext = { focusManager.moveFocus(FocusDirection.Next) }
            )
            // The year is shown as text, so updateTahun receives a string, and its value must
            // appear in tahunMasa() to be selectable.
            CustomExposedDropdown(
                value = periodeOf(periode).tahun.toString(),
                label = "Tahun",
                items = tahunMasa(),
                onValueChange = { updateTahun(periode, it) },
                modifier = Modifier.fillMaxWidth(0.35f),
                onNext = { focusManager.moveFocus(FocusDirection.Next) }
            )
        }
        // The masa label is read from periode, so it changes whenever the month or year does.
        Text(
            "Masa ${periodeOf(periode).label} · jatuh tempo setor mengikuti masa pajaknya " +
                "(PPh 23/21 tgl 10, PPh Final tgl 15, PPN akhir bulan berikutnya).",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Both toggles show only for non-PKP. Hiding them does not clear finalUmkm or
        // pembebasanOp, so earlier values stay in state when pkp turns true.
        if (!pkpOf(pkp)) {
            WinUiToggleSwitch(
                checked = finalUmkmOf(finalUmkm),
                onCheckedChange = { updateFinalUmkm(finalUmkm, it) },
                label = "Sertakan PPh Final UMKM 0,5% (non-PKP)"
            )
            // The pembebasan OP toggle depends on PPh Final UMKM being on. Switching UMKM off
            // hides it but leaves pembebasanOp unchanged.
            if (finalUmkmOf(finalUmkm)) {
                WinUiToggleSwitch(
                    checked = pembebasanOpOf(pembebasanOp),
                    onCheckedChange = { updatePembebasanOp(pembebasanOp, it) },
                    label = "OP: pakai pembebasan Rp 500 juta/tahun"
                )
            }
        }
    }
}
