package snr.keikopos.global

/**
 * Declaration order sets each ordinal, so reordering changes ordinal-based comparisons.
 */
enum class CustomButtonVariant {
    Primary,
    Danger,
    Neutral,
    /** Aksi positif (hijau, warna sukses tema). */
    Success,
    /** Aksi yang perlu hati-hati (oranye). */
    Warning
}
