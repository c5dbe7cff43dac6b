package snr.keikopos.global

import androidx.compose.ui.Modifier

/** Hover cursor for clickable controls on targets that have a pointer. */
expect fun Modifier.platformHoverIcon(): Modifier
