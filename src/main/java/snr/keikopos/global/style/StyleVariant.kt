package snr.keikopos.global.style

enum class StyleVariant {
    Material,
    iOS,
    Glass;

    /**
     * Exactly one of these flags is true for any value.
     */
    val isiOS: Boolean get() = this == iOS
    val isMaterial: Boolean get() = this == Material
    val isGlass: Boolean get() = this == Glass
}
