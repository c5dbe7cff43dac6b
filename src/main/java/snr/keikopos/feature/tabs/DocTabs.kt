package snr.keikopos.feature.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.getPlatform

/**
 * Thin active-document model for doc-tabs mode: [openTabs]/[activeTabId] describe the
 * open document tabs and which one is active.
 *
 * There is one [open] entry point; [openPinned]/[openScreen] are the named call sites.
 * Each tab renders through the caller-supplied [content] lambda.
 */
object DocTabs {

    class DocTab(
        val id: String,
        val key: String,
        val title: String,
        val icon: ImageVector?,
        val pinned: Boolean = false,
        /** Emits [key]'s feature content. Supplied by the caller of [open]. */
        val content: @Composable (key: String) -> Unit,
    ) {
        /**
         * Backed by Compose state so tab headers recompose when these flags change.
         */
        var dirty by mutableStateOf(false)
        var minimized by mutableStateOf(false)
    }

    /** Doc-tabs are enabled only on desktop targets, decided by a substring test on the
     *  lowercased platform name. */
    val isEnabled: Boolean by lazy {
        // Evaluated once on first access; the platform name is not re-read afterwards.
        val p = getPlatform().name.lowercase()
        p.contains("desktop") || p.contains("java") ||
        p.contains("windows") || p.contains("mac") || p.contains("linux")
    }

    val openTabs = mutableStateListOf<DocTab>()
    var activeTabId: String? by mutableStateOf(null); internal set
    var showingTabs: Boolean by mutableStateOf(false); internal set

    private var counter = 0

    /** Core open: dedupe by [key]; an existing tab with that key is restored (un-minimized)
     *  and activated instead. [pinned] marks a can't-close tab; [content] is the lambda the
     *  host renders for it. */
    fun open(
        key: String,
        title: String,
        icon: ImageVector? = null,
        pinned: Boolean = false,
        content: @Composable (key: String) -> Unit,
    ): String {
        openTabs.firstOrNull { it.key == key }?.let { dup ->
            dup.minimized = false
            activeTabId = dup.id
            showingTabs = true
            return dup.id
        }
        // The counter keeps ids unique even when a key is reopened after its tab was closed.
        // Dedupe by key happens before this, so one key maps to at most one open tab.
        val id = "${key}_${counter++}"
        openTabs.add(DocTab(id, key, title, icon, pinned, content))
        activeTabId = id
        showingTabs = true
        return id
    }

    /** Open [key] as a pinned (can't-close) tab. */
    fun openPinned(
        key: String,
        title: String,
        icon: ImageVector? = null,
        content: @Composable (key: String) -> Unit,
    ): String = open(key, title, icon, pinned = true, content = content)

    fun openScreen(
        key: String,
        title: String,
        icon: ImageVector? = null,
        content: @Composable (key: String) -> Unit,
    ): String = open(key, title, icon, content = content)

    fun closeScreen(tabId: String) = close(tabId)

    fun setDirty(tabId: String, dirty: Boolean) {
        openTabs.firstOrNull { it.id == tabId }?.dirty = dirty
    }

    fun activate(id: String) {
        val tab = openTabs.firstOrNull { it.id == id } ?: return
        when {
            tab.minimized -> { tab.minimized = false; activeTabId = id; showingTabs = true }
            // Clicking the tab that is already active toggles it to minimized instead of
            // re-activating it.
            activeTabId == id -> minimize(id)
            else -> { activeTabId = id; showingTabs = true }
        }
    }

    fun close(id: String) {
        val idx = openTabs.indexOfFirst { it.id == id }
        if (idx < 0) return
        // Pinned tabs are never removed; closing one only activates it and shows the tab view.
        if (openTabs[idx].pinned) { activeTabId = id; showingTabs = true; return }
        openTabs.removeAt(idx)
        if (activeTabId == id) {
            // Re-select the tab that took the removed slot, or the new last tab when the end was
            // removed. For example, closing index 2 of 3 leaves 2 tabs, so index min(2, 1) = 1 is
            // chosen.
            activeTabId = openTabs.getOrNull(minOf(idx, openTabs.size - 1))?.id
                ?: openTabs.lastOrNull()?.id
        }
        // An empty list always clears the selection and hides the tab view, whatever was active
        // before.
        if (openTabs.isEmpty()) { activeTabId = null; showingTabs = false }
    }

    fun closeActive() { activeTabId?.let { close(it) } }

    fun minimize(id: String) {
        openTabs.firstOrNull { it.id == id }?.minimized = true
        // Minimizing a background tab leaves the current view alone; only the active tab hides the
        // tab view.
        if (activeTabId == id) showingTabs = false
    }

    fun minimizeActive() { activeTabId?.let { minimize(it) } }

    /** Switch away from the document view back to the section. */
    fun browseSection() { showingTabs = false }

    fun cycle(next: Boolean) {
        if (openTabs.isEmpty()) return
        // No-op when the active id is null or no longer in the list, so cycling never invents a
        // selection.
        val idx = openTabs.indexOfFirst { it.id == activeTabId }
        if (idx < 0) return
        // Wraps in both directions. With 3 tabs, next from index 2 gives 0 and previous from 0
        // gives (0 - 1 + 3) % 3 = 2.
        val target = if (next) (idx + 1) % openTabs.size
                     else (idx - 1 + openTabs.size) % openTabs.size
        openTabs[target].minimized = false
        activeTabId = openTabs[target].id
        showingTabs = true
    }

    /** Ctrl+key bindings. Returns true when the event was consumed. Inert when
     *  [isEnabled] is false. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are handled, so a held or released key does not cycle or close
        // twice.
        if (!isEnabled || event.type != KeyEventType.KeyDown) return false
        return when {
            event.isCtrlPressed && event.key == Key.Tab -> { cycle(!event.isShiftPressed); true }
            event.isCtrlPressed && event.key == Key.W   -> { closeActive(); true }
            // The key is consumed even when the tab view is already hidden, so it never reaches
            // other handlers.
            event.isCtrlPressed && event.key == Key.T   -> { if (showingTabs) browseSection(); true }
            else -> false
        }
    }

    /** Drop all tabs and hide the tab view. */
    fun reset() {
        openTabs.clear()
        activeTabId = null
        showingTabs = false
    }
}
