package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.rememberErpColors

/** Nada warna label status. */
enum class ErpPillTone { NEUTRAL, INFO, SUCCESS, WARNING, DANGER }

/** Label status kecil berlatar warna nada [tone]. */
@Composable
fun ErpStatusPill(text: String, modifier: Modifier = Modifier, tone: ErpPillTone = ErpPillTone.NEUTRAL) {
    val erp = rememberErpColors()
    val warna = when (tone) {
        ErpPillTone.NEUTRAL -> erp.textSecondary
        ErpPillTone.INFO -> erp.accentPrimary
        ErpPillTone.SUCCESS -> erp.semanticSuccess
        ErpPillTone.WARNING -> erp.semanticWarning
        ErpPillTone.DANGER -> erp.semanticDanger
    }
    Text(
        text,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(warna.copy(alpha = 0.14f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = warna,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
}
