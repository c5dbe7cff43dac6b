/*
 * Renders a horizontally scrollable strip of capsule tabs and a body area that switches between
 * the caller's section content and tab content, both driven by the shared DocTabs state (openTabs,
 * activeTabId, showingTabs). Each tab item clears keyboard focus and then forwards clicks to
 * DocTabs.activate, close or minimize, and a trailing button minimizes whichever tab is active.
 * DocTabContent composes every open tab's content at all times but shows and places only the
 * active one. It does that only while tab mode is on and at least one tab exists; otherwise the
 * section content is stacked on top.
 */
package snr.keikopos.feature.tabs

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import snr.keikopos.global.CustomIconButton

/** Deretan tab kapsul yang bisa di-scroll horizontal. */
@Composable
fun DocTabStrip(modifier: Modifier = Modifier) {
    // Remembered so the scroll offset survives recomposition; a long row of tabs scrolls instead
    // of overflowing.
    val scrollState = rememberScrollState()
    // Focus is cleared before every DocTabs change, so a focused field loses focus before its tab
    // is hidden, minimized or closed.
    val focusManager = LocalFocusManager.current
    // Half-transparent surfaceVariant composited over surface gives an opaque muted colour, so the
    // strip looks the same whatever lies beneath it.
    val bgMuted = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    // Clip comes before background so the fill is pill-shaped, and padding comes after
    // horizontalScroll so the 4dp inset scrolls along with the tabs.
    Row(
        modifier = modifier.clip(CircleShape).background(bgMuted.compositeOver(MaterialTheme.colorScheme.surface)).horizontalScroll(scrollState).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One item per open tab in list order; a tab is highlighted when its id equals
        // activeTabId.
        DocTabs.openTabs.forEach { tab ->
            DocTabItem(
                tab = tab,
                active = tab.id == DocTabs.activeTabId,
                minimized = tab.minimized,
                onClick = {
                    focusManager.clearFocus()
                    DocTabs.activate(tab.id)
                },
                onClose = {
                    focusManager.clearFocus()
                    DocTabs.close(tab.id)
                },
                onMinimize = {
                    focusManager.clearFocus()
                    DocTabs.minimize(tab.id)
                },
            )
        }
        // Tombol minimize screen aktif (selalu di akhir deretan)
        CustomIconButton(
            icon = Icons.Filled.Remove,
            onClick = {
                focusManager.clearFocus()
                DocTabs.minimizeActive()
            },
            contentDescription = "Minimize screen",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            size = 24.dp,
            padding = 3.dp,
            tooltip = "Minimize screen aktif (tab tetap terbuka)",
        )
    }
}

/**
 * Draws one capsule whose whole surface activates the tab, while the inner buttons handle minimize
 * and close; background and content colours animate over 200 ms when the active flag flips.
 */
@Composable
private fun DocTabItem(
    tab: DocTabs.DocTab,
    active: Boolean,
    minimized: Boolean,
    onClick: () -> Unit,
    onClose: () -> Unit,
    onMinimize: () -> Unit,
) {
    // Transparent when inactive, so the strip's muted background shows through; 80% primary when
    // active.
    val bg by animateColorAsState(
        targetValue = if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.8f) else Color.Transparent,
        animationSpec = tween(200),
        label = "tabBg",
    )
    // One animated colour is shared by the arrow, icon, title and buttons, so they all fade
    // together.
    val fg by animateColorAsState(
        targetValue = if (active) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f) else MaterialTheme.colorScheme.onSurfaceVariant,
        animationSpec = tween(200),
        label = "tabContent",
    )
    // Padding is 12dp at the start but only 4dp at the end, where the row ends with icon buttons
    // that carry their own 2dp padding.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick)
            .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Unsaved-change dot: onPrimary on the active tab keeps it visible against the primary
            // fill, and the error colour is used otherwise.
            if (tab.dirty) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.error,
                            shape = CircleShape,
                        )
                )
            }
            // A down arrow marks a minimized tab; the caller passes tab.minimized here.
            if (minimized) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = fg,
                )
            }
            // The icon is optional; a null icon adds nothing to the row.
            tab.icon?.let { icon ->
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = fg)
            }
            // The title is one line capped at 180dp with an ellipsis, so a long title cannot
            // stretch its capsule past that width.
            Text(
                text = tab.title,
                modifier = Modifier.widthIn(max = 180.dp),
                style = MaterialTheme.typography.labelMedium,
                color = fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
            // The per-tab minimize button appears on every tab, pinned or not.
            CustomIconButton(
                icon = Icons.Filled.Remove,
                tint = fg,
                onClick = onMinimize,
                contentDescription = "Minimize screen",
                size = 18.dp,
                padding = 2.dp,
                tooltip = "Minimize ${tab.title} (tab tetap terbuka)",
            )
            // Pinned tabs get no close button, so they cannot be closed from this strip.
            if (!tab.pinned) {
                CustomIconButton(
                    icon = Icons.Filled.Close,
                    tint = fg,
                    onClick = onClose,
                    contentDescription = "Tutup tab",
                    size = 18.dp,
                    padding = 2.dp,
                    tooltip = "Tutup tab ${tab.title}",
                )
            }
        }
    }
}

/**
 * Area isi body.
 *
 * - Mode LIST: [sectionContent] tampil, tab disembunyikan (tab tetap hidup di state).
 * - Mode TABS: [sectionContent] diganti oleh konten tab aktif.
 *
 * Setiap tab selalu di-compose; yang tidak dipilih di-render transparan (alpha 0) agar state-nya
 * tetap hidup walau tersembunyi di belakang tab lain.
 */
@Composable
fun DocTabContent(
    modifier: Modifier = Modifier,
    sectionContent: @Composable () -> Unit,
) {
    // For example, with showingTabs true but no open tabs, showTabs is false and the section
    // content is shown instead of an empty area.
    val showTabs = DocTabs.showingTabs && DocTabs.openTabs.isNotEmpty()
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Konten tab (selalu hidup agar state tidak hilang saat disembunyikan)
        DocTabs.openTabs.forEach { tab ->
            val active = tab.id == DocTabs.activeTabId
            // The active tab sits above the others through zIndex, and inactive tabs get alpha 0
            // but stay composed, so their state lives on.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(if (active) 1f else 0f)
                    .graphicsLayer { alpha = if (active && showTabs) 1f else 0f }
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // The box always reports the measured size, but content that is not placed
                        // is neither drawn nor hit-tested, so hidden tabs cannot catch touches.
                        layout(placeable.width, placeable.height) {
                            if (active && showTabs) placeable.place(0, 0)
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Each tab's content lambda receives its own id.
                tab.content(tab.id)
            }
        }
        // Konten list section (hanya saat mode daftar)
        if (!showTabs) {
            // zIndex 2 keeps the section content above every tab box, including the active one at
            // 1.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(2f),
                contentAlignment = Alignment.TopStart,
            ) { sectionContent() }
        }
    }
}
