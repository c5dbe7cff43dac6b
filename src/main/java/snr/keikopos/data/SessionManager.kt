package snr.keikopos.data

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toEntity

/**
 * Sesi aplikasi: tenant (login master), lisensi, kasir yang login, dan pilihan tampilan.
 * Nilai disimpan lewat [AppSettingService] sehingga bertahan antar-jalan; data perusahaan dan hak
 * akses kasir dibaca dari DB tenant yang aktif.
 */
class SessionManager private constructor(private val setelan: AppSettingService) {

    companion object {
        val instance: SessionManager by lazy { SessionManager(AppSettingService()) }

        @JvmStatic
        @JvmName("ambilInstance")
        fun getInstance(): SessionManager = instance
    }

    /** Properti teks yang dibaca/ditulis langsung ke setelan dengan [kunci]. */
    private fun teks(kunci: String) = object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? = setelan.getItem(kunci)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) = setelan.setItem(kunci, value)
    }

    private fun teks(kunci: String, bawaan: String) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String = setelan.getItem(kunci) ?: bawaan
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = setelan.setItem(kunci, value)
    }

    private fun bendera(kunci: String) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = setelan.getItem(kunci) == "1"
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            setelan.setItem(kunci, if (value) "1" else "0")
    }

    // ── Login master (akun tenant & lisensi) ──────────────────────────────────
    var uid: String? by teks(AppSettingKeys.UID)
    var id: String? by teks(AppSettingKeys.MU_ID)
    var muEmail: String? by teks(AppSettingKeys.MU_EMAIL)
    var muPassword: String? by teks(AppSettingKeys.MU_PASSWORD)
    var muNama: String? by teks(AppSettingKeys.MU_NAMA)
    /** Akun penyedia PPOB (IAK): nomor dan API key dari Pengaturan. */
    var iakPhone: String? by teks(AppSettingKeys.IAK_PHONE)
    var iakApiKey: String? by teks(AppSettingKeys.IAK_API_KEY)
    @JvmName("ambilIakPhone") fun getIakPhone(): String? = iakPhone
    @JvmName("ambilIakApiKey") fun getIakApiKey(): String? = iakApiKey
    /** Upsell PPOB per tipe (tetap, rupiah; "lainnya" dalam persen) dari setelan. */
    fun getPulsaUpsell(): String? = setelan.getItem(AppSettingKeys.PULSA_UPSELL)
    fun getPgnUpsell(): String? = setelan.getItem(AppSettingKeys.PGN_UPSELL)
    fun getPlnUpsell(): String? = setelan.getItem(AppSettingKeys.PLN_UPSELL)
    fun getDataUpsell(): String? = setelan.getItem(AppSettingKeys.DATA_UPSELL)
    fun getGameUpsell(): String? = setelan.getItem(AppSettingKeys.GAME_UPSELL)
    fun getEtollUpsell(): String? = setelan.getItem(AppSettingKeys.ETOLL_UPSELL)
    fun getVoucherUpsell(): String? = setelan.getItem(AppSettingKeys.VOUCHER_UPSELL)
    fun getPostpaidUpsell(): String? = setelan.getItem(AppSettingKeys.POSTPAID_UPSELL)
    fun getEmeteraiUpsell(): String? = setelan.getItem(AppSettingKeys.EMETERAI_UPSELL)
    fun getOtherUpsell(): String? = setelan.getItem(AppSettingKeys.OTHER_UPSELL)
    var muType: String? by teks(AppSettingKeys.MU_TYPE)
    var muExpired: String? by teks(AppSettingKeys.MU_EXPIRED)
    var muRegistered: String? by teks(AppSettingKeys.MU_REGISTERED)
    var keikoToken: String? by teks(AppSettingKeys.KEIKO_TOKEN)
    var jwtToken: String? by teks(AppSettingKeys.JWT_TOKEN)
    var rememberMeMaster: Boolean by bendera(AppSettingKeys.IS_REMEMBER_ME_MASTER)

    fun isRememberMeMaster(): Boolean = rememberMeMaster

    /** Masa aktif langganan (muExpired, yyyy-MM-dd…) sudah lewat. */
    fun isSubscriptionExpired(): Boolean = snr.keikopos.security.LicenseExpiryGate.periksa(muExpired).kedaluwarsa

    /** Hapus sesi login master (tenant & token); setelan mesin tetap. */
    fun clearMasterSession() {
        uid = null
        id = null
        muPassword = null
        keikoToken = null
        jwtToken = null
        rememberMeMaster = false
    }

    /** Password master hanya disimpan bila Ingat Saya aktif. */
    fun clearTemporaryPassword() {
        if (!rememberMeMaster) muPassword = null
    }

    // ── Koneksi ──────────────────────────────────────────────────────────────
    var operationMode: String by teks(AppSettingKeys.OPERATION_MODE, "STAND_ALONE")
    var localServerIp: String by teks(AppSettingKeys.LOCAL_SERVER_IP, "")
    var urlManual: String by teks(AppSettingKeys.CLOUD_SERVER_URL, "")

    // ── Kasir yang login ──────────────────────────────────────────────────────
    var userId: String? by teks(AppSettingKeys.USER_ID)
    var userName: String? by teks(AppSettingKeys.USER_NAME)
    var level: String? by teks(AppSettingKeys.LEVEL)
    private var namaDiingat: String? by teks(AppSettingKeys.REMEMBERED_USERNAME)
    private var passwordDiingat: String? by teks(AppSettingKeys.REMEMBERED_PASSWORD)
    var rememberMeUser: Boolean by bendera(AppSettingKeys.IS_REMEMBER_ME_USER)

    @JvmName("ambilUserId")
    fun getUserId(): String? = userId

    // ── Lokasi kerja & stok awal ──────────────────────────────────────────────
    /** Kode lokasi stok bawaan sesi (kosong: belum dipilih). */
    var lokasi: String by teks(AppSettingKeys.LOKASI, "")

    /** Id perangkat ini: dibuat sekali lalu disimpan di setelan. */
    fun getDeviceId(): String = setelan.getItem(AppSettingKeys.DEVICE_ID)?.takeIf { it.isNotBlank() }
        ?: java.util.UUID.randomUUID().toString().also { setelan.setItem(AppSettingKeys.DEVICE_ID, it) }
    var stokAwalStatus: String by teks(AppSettingKeys.STOK_AWAL_STATUS, StokAwalStatus.TERBUKA)

    @JvmName("ambilLokasi")
    fun getLokasi(): String = lokasi

    @JvmName("ambilTerminalId")
    fun getTerminalId(): String = terminalId.orEmpty()

    @JvmName("ambilStokAwalStatus")
    fun getStokAwalStatus(): String = stokAwalStatus

    @JvmName("ubahUserName")
    fun setUserName(nama: String?) {
        userName = nama
    }

    @JvmName("ubahLevel")
    fun setLevel(levelBaru: String?) {
        level = levelBaru
        currentHakAkses = null
    }

    fun isRememberMeUser(): Boolean = rememberMeUser
    fun getRememberedUserName(): String? = namaDiingat
    fun getRememberedPassword(): String? = passwordDiingat

    /** Catat kasir yang berhasil login; kredensial diingat hanya bila [ingat]. */
    fun simpanLoginKasir(user: UserEntity, password: String, ingat: Boolean) {
        userId = user.id
        userName = user.userName
        level = user.level
        rememberMeUser = ingat
        namaDiingat = if (ingat) user.userName else null
        passwordDiingat = if (ingat) password else null
        currentHakAkses = null
    }

    /** Keluar dari kasir (sesi tenant tetap), kredensial Ingat Saya dilupakan. */
    fun softLogout() {
        userId = null
        userName = null
        level = null
        rememberMeUser = false
        passwordDiingat = null
        currentHakAkses = null
    }

    // ── Tampilan ─────────────────────────────────────────────────────────────
    var themeOption: String by teks(AppSettingKeys.THEME_OPTION, "system")
    var styleVariant: String by teks(AppSettingKeys.STYLE_VARIANT, "clean")
    var layoutMode: String by teks("layout_mode", "desktop")
    var primaryColor: String? by teks(AppSettingKeys.PRIMARY_COLOR)
    var desktopZoom: Float
        get() = setelan.getItem("desktop_zoom")?.toFloatOrNull() ?: 1f
        set(value) = setelan.setItem("desktop_zoom", value.toString())

    // ── Profil toko ──────────────────────────────────────────────────────────
    var storeName: String by teks(AppSettingKeys.STORE_NAME, "")
    var storeAddress: String by teks(AppSettingKeys.STORE_ADDRESS, "")
    var storePhone: String by teks(AppSettingKeys.STORE_PHONE, "")
    var storeNpwp: String by teks(AppSettingKeys.STORE_NPWP, "")

    // ── Alat kasir (printer & peripheral) ────────────────────────────────────
    var printerName: String by teks(AppSettingKeys.PRINTER_NAME, "")
    var fakturPrinterName: String by teks(AppSettingKeys.FAKTUR_PRINTER_NAME, "")
    var kitchenPrinterName: String by teks(AppSettingKeys.KITCHEN_PRINTER_NAME, "")
    /** Lebar kertas printer struk dalam mm ("58" atau "80"). */
    var printerWidth: String by teks(AppSettingKeys.PRINTER_WIDTH, "58")
    var printerSupportRaw: Boolean by bendera(AppSettingKeys.PRINTER_SUPPORT_RAW)
    var supportCashDrawer: Boolean by bendera(AppSettingKeys.SUPPORT_CASH_DRAWER)
    var cashDrawerOpenWithoutPrint: Boolean by bendera(AppSettingKeys.CASH_DRAWER_OPEN_WITHOUT_PRINT)
    var supportPoleDisplay: Boolean by bendera(AppSettingKeys.SUPPORT_POLE_DISPLAY)
    /** Pilihan lokasi di isian transaksi, lihat [MultiLokasiSetting]. */
    var multiLokasi: String? by teks("multi_lokasi")
    /** Id terminal kasir perangkat ini (bilah status jendela penjualan). */
    var terminalId: String? by teks(AppSettingKeys.TERMINAL_ID)
    var poleDisplayComPort: String by teks(AppSettingKeys.POLE_DISPLAY_COM_PORT, "")

    // ── Data tenant dari DB aktif ────────────────────────────────────────────
    @Volatile
    var currentPerusahaan: PerusahaanEntity? = null
        private set

    /** Hak akses level kasir yang login; dibaca ulang dari DB bila belum ada. */
    @Volatile
    var currentHakAkses: HakAksesEntity? = null
        private set

    val hakAkses: HakAksesEntity? get() = currentHakAkses

    @JvmName("ambilHakAksesAktif")
    fun getCurrentHakAkses(): HakAksesEntity? = currentHakAkses

    /** Baca ulang perusahaan dan hak akses kasir dari DB tenant yang aktif. */
    suspend fun refreshLocalData() {
        val db = DatabaseHelper.database
        currentPerusahaan = db.perusahaanDao().getPerusahaan()
        currentHakAkses = level?.let { db.hakAksesDao().getByLevel(it) }
    }

    /** Muat ulang sesi dari DB tenant yang baru dibuka: hak akses level kasir yang tersimpan. */
    suspend fun muatUlangSesiDariDb() {
        currentHakAkses = null
        refreshLocalData()
    }

    /** Ganti daftar user lokal dengan data dari server. */
    suspend fun replaceUsers(users: List<UsersModel>) {
        val dao = DatabaseHelper.database.userDao()
        dao.deleteAll()
        users.forEach { dao.upsert(it.toEntity()) }
    }

    suspend fun replacePerusahaan(perusahaan: List<PerusahaanModel>) {
        val dao = DatabaseHelper.database.perusahaanDao()
        dao.deleteAll()
        perusahaan.forEach { dao.upsert(it.toEntity()) }
        refreshLocalData()
    }

    suspend fun replaceHakAkses(hakAkses: List<HakAksesModel>) {
        val dao = DatabaseHelper.database.hakAksesDao()
        dao.deleteAll()
        hakAkses.forEach { dao.upsert(it.toEntity()) }
        refreshLocalData()
    }
}
