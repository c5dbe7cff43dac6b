package snr.keikopos

import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.MainScreen

/**
 * Bila boleh masuk langsung (Ingat Saya aktif) dan layar teratas belum MainScreen,
 * ganti seluruh tumpukan navigasi dengan MainScreen tanpa layar login.
 */
internal fun skipLoginIfRemembered(bolehMasukLangsung: Boolean, navigator: Navigator) {
    // Skips the replacement when MainScreen is already on top, so repeated calls do not rebuild
    // the stack.
    if (bolehMasukLangsung && navigator.lastItem !is MainScreen) {
        println("[App] Ingat Saya aktif — langsung masuk (tanpa layar login)")
        // replaceAll drops the login screen from the stack, so back navigation cannot return to
        // it.
        navigator.replaceAll(MainScreen())
    }
}
