/*
 * Draws one period row, with the month/year label on the left and, on the right, its open or
 * closed status plus a reopen button when allowed. The status is a coloured pill on desktop
 * layouts and plain coloured text otherwise. The button does not reopen anything itself: it writes
 * the chosen month and year into shared state and raises a dialog flag, leaving the caller to act
 * on them.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.db.entities.PeriodStatusEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill

/**
 * The two MutableState fields are only written here, never read, so whoever passes them in decides
 * what the dialog does.
 */
internal class PeriodStatusRowContent(
    private val entity: PeriodStatusEntity,
    private val bisaDibukaKembali: Boolean,
    private val periodToReopen: MutableState<Pair<Int, Int>?>,
    private val showReopenDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .padding(CommonUiDimens.spacingMd)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows month before year with no zero padding, so a single-digit month stays one
            // digit.
            Text("${entity.bulan}/${entity.tahun}", fontWeight = FontWeight.Medium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only isClosed equal to 1 counts as closed; any other value, including 2, shows
                // Buka.
                if (CommonUiDimens.isDesktopLayoutActive()) {
                    ErpStatusPill(
                        text = if (entity.isClosed == 1) "Ditutup" else "Buka",
                        tone = if (entity.isClosed == 1) ErpPillTone.SUCCESS else ErpPillTone.NEUTRAL
                    )
                } else {
                    Text(
                        text = if (entity.isClosed == 1) "Ditutup" else "Buka",
                        color = if (entity.isClosed == 1) {
                            successSoft
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    )
                }
                if (bisaDibukaKembali) {
                    // The click stores the period as a month-year pair before raising the dialog
                    // flag, so anything triggered by the flag already sees the period set.
                    CustomButton(
                        text = "Buka Kembali",
                        onClick = {
                            periodToReopen.value = entity.bulan to entity.tahun
                            showReopenDialog.value = true
                        },
                        variant = CustomButtonVariant.Neutral,
                        tooltip = "Batalkan tutup buku periode ini"
                    )
                }
            }
        }
    }
}
