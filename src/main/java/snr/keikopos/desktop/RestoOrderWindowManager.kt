/*
 * Tracks open order window IDs in a Compose state list; each opened window gets the next
 * increasing ID, and closing removes it.
 */
package snr.keikopos.desktop

import androidx.compose.runtime.mutableStateListOf

object RestoOrderWindowManager {
    private var nextId = 1
    val openWindowIds = mutableStateListOf<Int>()

    fun openWindow() {
        openWindowIds.add(nextId)
        nextId++
    }

    fun closeWindow(windowId: Int) {
        openWindowIds.remove(windowId)
    }
}
