package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.global.ToastLevel

// State helpers shared by the master screens (moved here from MejaScreen.kt so the screens that
// use them can be built one by one).

fun setLokasiExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Read only, with no setter: whether the screen is wide is decided outside these helpers.
 */
fun getIsWideScreen(state: State<Boolean>): Boolean = state.value

fun setToastLevel(state: MutableState<ToastLevel>, level: ToastLevel) {
    state.value = level
}

fun setUrutKey(state: MutableState<String>, value: String) {
    state.value = value
}

fun setUrutNaik(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
