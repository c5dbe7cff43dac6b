package snr.keikopos.feature.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.neonAqua
import snr.keikopos.ui2.theme.rememberErpColors

@Composable
private fun OptionsBar(
    options: ImportOptions,
    onOptionsChange: (ImportOptions) -> Unit
) {
    val erp = rememberErpColors()
    // Desktop layout takes its fill and border from the ERP palette; other layouts derive them
    // from the Material surfaceVariant and outline colours through isianTegas and garisLembut.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive()) erp.bgElevated else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, if (CommonUiDimens.isDesktopLayoutActive()) erp.borderSubtle else garisLembut(MaterialTheme.colorScheme.outline))
    ) {
    }
}

/**
 * The three extra counts default to 0, so a caller that leaves one out gets no badge for it.
 */
@Composable
private fun SummaryStats(
    summary: ImportSummary,
    jenisCount: Int = 0,
    supplierCount: Int = 0,
    customerTypeCount: Int = 0
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The row-count badge is always shown, even at 0 rows, so the row never renders empty.
        BadgeBox("${summary.totalRows} baris", MaterialTheme.colorScheme.outline, fontSize = 10.sp)
        // Every other badge appears only when its count is above zero, so zero or negative counts
        // stay hidden.
        if (summary.duplicatesRemoved > 0) {
            BadgeBox("${summary.duplicatesRemoved} duplikat dihapus", MaterialTheme.colorScheme.error, fontSize = 10.sp)
        }
        if (summary.newBarangCount > 0) {
            BadgeBox("${summary.newBarangCount} baru", MaterialTheme.colorScheme.primary, fontSize = 10.sp)
        }
        if (summary.existingBarangCount > 0) {
            BadgeBox("${summary.existingBarangCount} ada", MaterialTheme.colorScheme.secondary, fontSize = 10.sp)
        }
        if (jenisCount > 0) {
            BadgeBox("$jenisCount jenis", MaterialTheme.colorScheme.tertiary, fontSize = 10.sp)
        }
        if (supplierCount > 0) {
            BadgeBox("$supplierCount supplier", neonAqua, fontSize = 10.sp)
        }
        if (customerTypeCount > 0) {
            BadgeBox("$customerTypeCount customer type", MaterialTheme.colorScheme.tertiary, fontSize = 10.sp)
        }
    }
}
