/*
 * Shows a floating help button in the bottom-end corner. The button bobs and pulses, and it has a
 * small close icon above it and a clickable text line below it. Visibility comes from the
 * "suppress_help_assistant" setting, which is read once through AppSettingService.
 * sembunyikanAsisten writes "true" to that setting and flips the local flag, so the next
 * recomposition emits nothing. The close icon asks for confirmation first. The button and the text
 * each hide the assistant and open the help page in one tap. The bottom inset depends on
 * AppState's wide-screen flag.
 */
package snr.sollero.global

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assistant
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import snr.sollero.data.AppSettingService
import snr.sollero.theme.isianTegas
import snr.sollero.theme.teksNonaktif
import snr.sollero.theme.teksRedup

/**
 * Target of both the round button and the text link.
 */
private const val HELP_URL = "https://help.example/?app=SolleRo"

@Composable
fun HelpAssistantFloating(modifier: Modifier = Modifier) {
    // remember keeps one AppSettingService instance across recompositions instead of creating a
    // new one each time.
    val appSettingService = remember { AppSettingService() }

    var isSuppressed by remember {
        // Read only on first composition, so later writes to this key made elsewhere are not
        // observed here. Any value other than the exact string "true", including null, leaves the
        // assistant visible.
        mutableStateOf(appSettingService.getItem("suppress_help_assistant") == "true")
    }

    // Returning early drops everything below from composition, including the animations and the
    // dialog.
    if (isSuppressed) return

    var showCloseDialog by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Writes the setting as well as setting the local state, so the assistant stays hidden when
    // this composable is created again and isSuppressed is initialised from storage.
    val sembunyikanAsisten = {
        appSettingService.setItem("suppress_help_assistant", "true")
        isSuppressed = true
    }

    val infiniteTransition = rememberInfiniteTransition(label = "helpBounce")

    // Both animations share one transition and the same 1200 ms reversing tween. The icon
    // therefore rises by 6 pixels while growing to 105%, then returns, in step with itself.
    val bounceY by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -6f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bounceY"
    )

    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )

    // Confirming closes the dialog and then hides the assistant. Dismissing only closes the
    // dialog, so the assistant stays on screen.
    if (showCloseDialog) {
        CustomDialog(
            title = "Help Assistant",
            onConfirm = {
                showCloseDialog = false
                sembunyikanAsisten()
            },
            onDismiss = { showCloseDialog = false },
            textConfirm = "Ya, Sembunyikan",
            textDismiss = "Batal",
            buttonCount = 2,
            dialogType = DialogType.INFO
        ) {
            Text("Sembunyikan Help Assistant?")
        }
    }
    val isWide by AppState.isWideScreenState()

    // On a narrow layout the column sits 88.dp above the bottom edge; on a wide one it sits 12.dp
    // above it.
    val bottomPadding = if (isWide) 12.dp else 88.dp

    // Box agar Column terkunci ke pojok kanan bawah
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomEnd
    ) {
        Column(
            modifier = Modifier.padding(end = 12.dp, bottom = bottomPadding),
            horizontalAlignment = Alignment.End
        ) {
            // clickable comes before padding, so the whole 18 dp circle is the tap target, while
            // the 2 dp padding only insets the glyph. Tapping here opens the dialog and does not
            // hide anything yet.
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "Tutup",
                modifier = Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.7f))
                    .clickable { showCloseDialog = true }
                    .padding(2.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.teksNonaktif()
            )
            Spacer(Modifier.height(2.dp))

            Box(
                modifier = Modifier
                    .size(44.dp)
                    .shadow(4.dp, CircleShape)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.isianTegas())
                    .clickable {
                        // The assistant is hidden before the URI is opened, so it is already gone
                        // when the user comes back.
                        sembunyikanAsisten()
                        uriHandler.openUri(HELP_URL)
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.Assistant,
                    contentDescription = "Help Assistant",
                    modifier = Modifier
                        .size(24.dp)
                        .graphicsLayer {
                            // The animated values are read inside the graphicsLayer block. Each
                            // frame therefore updates only layer properties and does not recompose
                            // the composable.
                            translationY = bounceY
                            scaleX = scale
                            scaleY = scale
                        },
                    tint = MaterialTheme.colorScheme.primary.teksRedup(),
                )
            }
            Spacer(Modifier.height(2.dp))
            Text(
                text = "Perlu Bantuan? Klik disini",
                modifier = Modifier.clickable {
                    sembunyikanAsisten()
                    uriHandler.openUri(HELP_URL)
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant.teksNonaktif(),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = DesktopMetrics.fsEyebrow
                )
            )
        }
    }
}
