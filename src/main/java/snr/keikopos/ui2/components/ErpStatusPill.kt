/*
 * Draws small capsule-shaped status labels whose colour comes from a tone or from an explicit
 * override. That one colour drives the text, a faint fill and a thin border, so callers pick a
 * tone and never style the parts separately.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DenganTooltip
import snr.keikopos.ui2.theme.rememberErpColors

/** Nada warna pil status layar kerja desktop. */
enum class ErpPillTone { NEUTRAL, INFO, SUCCESS, WARNING, DANGER }

/**
 * Pil status kecil: teks berwarna nada [tone] (atau [color] bila diberikan) di atas isian lembut
 * warna yang sama; tooltip dan deskripsi aksesibilitas opsional.
 */
@Composable
fun ErpStatusPill(
    text: String,
    modifier: Modifier = Modifier,
    tone: ErpPillTone = ErpPillTone.NEUTRAL,
    color: Color? = null,
    tooltip: String? = null,
    contentDescription: String? = null,
) {
    val erp = rememberErpColors()
    // An explicit color takes priority over tone, which only matters when color is null.
    val warna = color ?: when (tone) {
        ErpPillTone.NEUTRAL -> erp.textSecondary
        ErpPillTone.INFO -> erp.accentPrimary
        ErpPillTone.SUCCESS -> erp.semanticSuccess
        ErpPillTone.WARNING -> erp.semanticWarning
        ErpPillTone.DANGER -> erp.semanticDanger
    }
    DenganTooltip(tooltip) {
        // RoundedCornerShape(50) means 50 percent, which fully rounds the ends at any height. The
        // semantics description is added only when contentDescription is given; otherwise screen
        // readers get the visible text.
        Surface(
            modifier = if (contentDescription == null) modifier else modifier.semantics { this.contentDescription = contentDescription },
            shape = RoundedCornerShape(50),
            color = warna.copy(alpha = 0.14f),
            border = BorderStroke(1.dp, warna.copy(alpha = 0.4f)),
        ) {
            // The label stays on one line and ends with an ellipsis, so a long status keeps the
            // pill's height fixed.
            Text(
                text,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                color = warna,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
