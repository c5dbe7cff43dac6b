/*
 * Suspends 150 ms, then requests focus; cancelling the coroutine during that wait skips the
 * request.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal class FocusPlanQtyDelayedFocus(
	private val focusPlanQty: FocusRequester,
) {
	suspend operator fun invoke() {
		delay(150)
		focusPlanQty.requestFocus()
	}
}
