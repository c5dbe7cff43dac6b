/*
 * Draws one journal detail row in a lazy list and adds the row's debit and credit into running
 * totals. The totals live in the two DoubleRef holders passed in, so they are shared with whatever
 * created them. countedIndices stops an index from being counted twice by the same instance, but a
 * new instance starts with an empty set and counts every index again.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.erpTabularTextStyle

@Suppress("UNCHECKED_CAST")
class JurnalDetailRowItem(
    private val items: List<Any>,
    private val totalDebet: Ref.DoubleRef,
    private val totalKredit: Ref.DoubleRef,
    private val colors: ErpColorPalette,
) {
    /**
     * Indices already added into the totals. The set belongs to this object, not to the
     * composition, so recomposing a row leaves the totals unchanged.
     */
    private val countedIndices = mutableSetOf<Int>()

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the item at this index is not a JurnalDetailEntity, and throws if the index is
        // out of range.
        val detail = items[index] as JurnalDetailEntity
        // Each row index is added into the totals only once, even when it composes again.
        if (countedIndices.add(index)) {
            totalDebet.element += detail.debet
            totalKredit.element += detail.kredit
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CommonUiDimens.spacingSm, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weights 0.3, 0.25, 0.25 and 0.2 add up to 1, so the code and name, debit, credit
            // and description columns share the full row width.
            Column(Modifier.weight(0.3f)) {
                Text(
                    detail.kodeAkun, fontWeight = FontWeight.Bold, fontSize = fsIsiJurnal(),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    detail.namaAkun,
                    color = colors.textMuted,
                    fontSize = fsMetaJurnal(),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // An amount of zero or less shows as empty text, so a line fills only its own side.
            // For example, debet 150000 with kredit 0 shows a figure in the debit column only.
            Text(
                if (detail.debet > 0) formatThousandSeparator(detail.debet) else "",
                modifier = Modifier.weight(0.25f), textAlign = TextAlign.End,
                style = erpTabularTextStyle(MaterialTheme.typography.bodySmall),
                color = colors.semanticDanger
            )
            Text(
                if (detail.kredit > 0) formatThousandSeparator(detail.kredit) else "",
                modifier = Modifier.weight(0.25f), textAlign = TextAlign.End,
                style = erpTabularTextStyle(MaterialTheme.typography.bodySmall),
                color = colors.semanticSuccess
            )
            Text(
                detail.keterangan, modifier = Modifier.weight(0.2f),
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }
}
