/*
 * Key handler that, on Enter or NumPadEnter key-down, requests focus for focusPlanSimpan and
 * consumes the event, while every other event returns false.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class FocusPlanSimpanEnterHandler(
	private val focusPlanSimpan: FocusRequester,
) : (KeyEvent) -> Boolean {
	override fun invoke(ev: KeyEvent): Boolean {
		val enter = ev.key == Key.Enter || ev.key == Key.NumPadEnter
		// Only KeyDown matches, so the KeyUp of the same press returns false and each press
		// requests focus once.
		if (ev.type == KeyEventType.KeyDown && enter) {
			focusPlanSimpan.requestFocus()
			return true
		}
		return false
	}
}
