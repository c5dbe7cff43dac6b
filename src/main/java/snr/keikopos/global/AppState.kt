package snr.keikopos.global

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import snr.keikopos.feature.NavigationItem

/**
 * Process-wide UI state held in Compose state, so composables reading the State properties
 * recompose when a setter writes.
 */
object AppState {
    private val _isWideScreen = mutableStateOf(false)
    private val _isHardwareKeyboardAvailable = mutableStateOf(false) /// true jika hardware keyboard tersedia
    private val _bluetoothPermissionGranted = mutableStateOf(false) /// true jika izin Bluetooth sudah diberikan
    /**
     * Starts on Home until setSelectedNavigationItem changes it.
     */
    private val _selectedNavigationItem = mutableStateOf(NavigationItem.Home)
    private val _subScreenOpen = mutableStateOf(false)
    /**
     * Stays 0 until setScreenWidthDp is called, so readers must treat 0 as not yet measured.
     */
    private val _screenWidthDp = mutableIntStateOf(0) /// screen width in dp

    /**
     * Read the State form inside composition to subscribe; the plain Boolean getter reads once.
     */
    val isWideScreenState: State<Boolean>
        get() = _isWideScreen

    val isWideScreen: Boolean
        get() = _isWideScreen.value

    val isHardwareKeyboardAvailableState: State<Boolean>
        get() = _isHardwareKeyboardAvailable

    val isHardwareKeyboardAvailable: Boolean
        get() = _isHardwareKeyboardAvailable.value

    val bluetoothPermissionGrantedState: State<Boolean>
        get() = _bluetoothPermissionGranted

    val bluetoothPermissionGranted: Boolean
        get() = _bluetoothPermissionGranted.value

    val selectedNavigationItemState: State<NavigationItem>
        get() = _selectedNavigationItem

    val selectedNavigationItem: NavigationItem
        get() = _selectedNavigationItem.value

    /// menandakan apakah ada sub-screen yang sedang terbuka.
    val subScreenOpenState: State<Boolean>
        get() = _subScreenOpen

    val subScreenOpen: Boolean
        get() = _subScreenOpen.value

    val screenWidthDpState: State<Int>
        get() = _screenWidthDp

    val screenWidthDp: Int
        get() = _screenWidthDp.value

    fun setWideScreen(value: Boolean) {
        _isWideScreen.value = value
    }

    fun setHardwareKeyboardAvailable(value: Boolean) {
        _isHardwareKeyboardAvailable.value = value
    }

    fun setSelectedNavigationItem(item: NavigationItem) {
        _selectedNavigationItem.value = item
    }

    fun setSubScreenOpen(open: Boolean) {
        _subScreenOpen.value = open
    }

    fun setScreenWidthDp(widthDp: Int) {
        _screenWidthDp.value = widthDp
    }

    fun setBluetoothPermissionGranted(granted: Boolean) {
        _bluetoothPermissionGranted.value = granted
    }
}
