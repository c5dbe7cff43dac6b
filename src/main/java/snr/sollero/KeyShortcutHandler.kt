/*
 * Handles key presses for the desktop window and returns true when a press is consumed. Only
 * key-down events count. With Ctrl held, the plus, minus and zero keys raise, lower or reset the
 * session zoom. Without Ctrl, a key that maps to a POS shortcut menu opens the Transaksi screen
 * with that menu.
 */
package snr.sollero

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import snr.sollero.data.SessionManager
import snr.sollero.desktop.menuPintasanPos
import snr.sollero.feature.NavigationItem
import snr.sollero.feature.sections.MenuRequest

object KeyShortcutHandler : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        if (ev.type != KeyEventType.KeyDown) return false

        return when {
            // Ctrl is checked first, so any Ctrl combination that is not a zoom key returns false
            // and never reaches the menu shortcuts.
            ev.isCtrlPressed -> when {
                ev.key in listOf(Key.Equals, Key.Plus, Key.NumPadAdd) -> {
                    SessionManager.instance.zoomNaik(); true
                }
                ev.key in listOf(Key.Minus, Key.NumPadSubtract) -> {
                    SessionManager.instance.zoomTurun(); true
                }
                ev.key in listOf(Key.Zero, Key.NumPad0) -> {
                    SessionManager.instance.zoomReset(); true
                }
                else -> false
            }
            else -> {
                val menu = menuPintasanPos(ev.key)
                // A shortcut fires only when Alt and Shift are both released; with either one
                // held, the event is not consumed.
                if (menu != null && !ev.isAltPressed && !ev.isShiftPressed) {
                    // Buka layar Transaksi dan minta buka menu tertentu
                    MenuRequest.open(NavigationItem.Transaksi, menu)
                    true
                } else false
            }
        }
    }
}
