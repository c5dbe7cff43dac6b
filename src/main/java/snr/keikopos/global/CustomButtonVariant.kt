package snr.keikopos.global

/**
 * Declaration order sets each ordinal, so reordering changes ordinal-based comparisons.
 */
enum class CustomButtonVariant {
    Primary,
    Danger,
    Neutral
}
