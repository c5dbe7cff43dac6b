package snr.keikopos.global

/**
 * Ringkasan jenis layar, dihitung oleh [AppState] dari lebar layar (dp), flag layar lebar dan
 * platform.
 */
class ResponsiveProfile(
    private val lebarDp: Int,
    private val lebar: Boolean,
    private val android: Boolean
) {
    fun isWide(): Boolean = lebar

    fun isAndroid(): Boolean = android

    /** Tablet kecil Android dalam posisi mendatar: layar lebar dengan lebar 1024–1279 dp. */
    val isSmallTabletLandscape: Boolean
        get() = android && lebar && lebarDp in 1024 until 1280
}
