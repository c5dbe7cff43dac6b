/*
 * Renders one journal-checker issue as a card body: the transaction number and date on a top row,
 * then the transaction type, a one-line description and a status line. The layout switches on
 * CommonUiDimens.isDesktopLayoutActive(): desktop shows the number and status as ErpStatusPill
 * chips, while other layouts show them as plain styled text. isBalanceIssue is fixed at
 * construction and chooses both the status label and its tone or colour.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.shared.repository.JurnalChecker
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill

internal class CekJurnalIssueContent(
    private val issue: JurnalChecker.JurnalIssue,
    private val isBalanceIssue: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // SpaceBetween pushes the date to the far right. Top alignment keeps both items level
            // at the top when the pill is taller than the text.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                if (CommonUiDimens.isDesktopLayoutActive()) {
                    ErpStatusPill(text = issue.noTrx, tone = ErpPillTone.INFO)
                } else {
                    Text(issue.noTrx, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
                Text(issue.tanggal, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(issue.jenisTrx, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // maxLines = 1 keeps a long description from growing the card; any text beyond one
            // line is cut off.
            Text(issue.keterangan, fontSize = 11.sp, maxLines = 1)
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
            if (CommonUiDimens.isDesktopLayoutActive()) {
                // Example: with isBalanceIssue true and detail "D 100 / K 90", the pill reads
                // "Tidak Balance: D 100 / K 90" in WARNING tone. When false, it reads "Akun
                // Invalid: D 100 / K 90" in DANGER tone.
                ErpStatusPill(
                    text = if (isBalanceIssue) "Tidak Balance: ${issue.detail}" else "Akun Invalid: ${issue.detail}",
                    tone = if (isBalanceIssue) ErpPillTone.WARNING else ErpPillTone.DANGER
                )
            } else {
                // This branch uses the same label choice as the desktop pill but maps a balance
                // issue to orangeMaterial and the other case to errorSoft.
                Text(
                    if (isBalanceIssue) "Tidak Balance: ${issue.detail}" else "Akun Invalid: ${issue.detail}",
                    fontSize = 11.sp,
                    color = if (isBalanceIssue) orangeMaterial else errorSoft
                )
            }
        }
    }
}
