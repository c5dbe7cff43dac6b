package snr.keikopos.global.style

enum class StyleVariant {
    Material,
    iOS,
    Glass,
    /** Polos: skema warna Material tanpa efek kaca; dipakai juga oleh layout desktop. */
    Clean;

    /**
     * At most one of these flags is true; Clean has none of them.
     */
    val isiOS: Boolean get() = this == iOS
    val isMaterial: Boolean get() = this == Material
    val isGlass: Boolean get() = this == Glass
}
