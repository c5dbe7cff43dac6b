package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import snr.keikopos.feature.NavigationItem
import snr.keikopos.shared.repository.RepositorySwitcher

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
    private val _dbSwitcherEpoch = mutableIntStateOf(0) /// naik setiap database aktif diganti
    private val _switcherAktif = mutableStateOf<RepositorySwitcher?>(null)

    /**
     * Profil layar dihitung ulang dari lebar, flag layar lebar dan platform setiap kali salah
     * satunya berubah.
     */
    private val _responsiveProfile = derivedStateOf {
        ResponsiveProfile(
            lebarDp = _screenWidthDp.intValue,
            lebar = _isWideScreen.value,
            android = CommonUiDimens.isAndroid
        )
    }

    /**
     * Read the State form inside composition to subscribe; the plain Boolean getter reads once.
     */
    val isWideScreenState: State<Boolean>
        get() = _isWideScreen

    val isWideScreen: Boolean
        get() = _isWideScreen.value

    /** Bentuk fungsi dari [isWideScreenState], juga untuk delegasi `by`. */
    @JvmName("wideScreenState")
    fun isWideScreenState(): State<Boolean> = _isWideScreen

    val isHardwareKeyboardAvailableState: State<Boolean>
        get() = _isHardwareKeyboardAvailable

    val isHardwareKeyboardAvailable: Boolean
        get() = _isHardwareKeyboardAvailable.value

    /** Bentuk fungsi dari [isHardwareKeyboardAvailable]. */
    @JvmName("cekHardwareKeyboardAvailable")
    fun isHardwareKeyboardAvailable(): Boolean = isHardwareKeyboardAvailable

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

    var subScreenOpen: Boolean
        get() = _subScreenOpen.value
        @JvmName("ubahSubScreenOpen")
        set(value) {
            _subScreenOpen.value = value
        }

    val screenWidthDpState: State<Int>
        get() = _screenWidthDp

    val screenWidthDp: Int
        get() = _screenWidthDp.value

    /**
     * Nomor urut database aktif. Berubah lewat [tandaiDbDiganti]; dipakai sebagai kunci `remember`
     * agar objek yang terikat ke database lama dibuat ulang.
     */
    val dbSwitcherEpoch: Int
        get() = _dbSwitcherEpoch.intValue

    /** Switcher repository yang sedang dipasang; null berarti pakai switcher bawaan helper. */
    val switcherAktifState: State<RepositorySwitcher?>
        get() = _switcherAktif

    /** Profil layar saat ini (dibaca sekali). */
    val responsiveProfile: ResponsiveProfile
        get() = _responsiveProfile.value

    /** Profil layar sebagai State, untuk dibaca di komposisi. */
    fun getResponsiveProfileState(): State<ResponsiveProfile> = _responsiveProfile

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

    /**
     * Menandai bahwa database aktif sudah diganti (pindah tenant, restore, transfer): epoch naik
     * dan switcher yang terpasang dilepas.
     */
    fun tandaiDbDiganti() {
        _switcherAktif.value = null
        _dbSwitcherEpoch.intValue += 1
    }

    /** Memuat ulang UI: kembali ke Beranda dan menutup sub-screen yang terbuka. */
    fun muatUlangUi() {
        _subScreenOpen.value = false
        _selectedNavigationItem.value = NavigationItem.Home
    }
}
