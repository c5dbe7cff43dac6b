/*
 * Defines constant label strings for period choices, visible within the module.
 */
package snr.sollero.feature.sections

/** Label periode dasbor. */
internal const val LABEL_BULAN_LALU: String = "Bulan lalu"

/**
 * Another period label, also module-internal.
 */
internal const val LABEL_RENTANG_BEBAS: String = "Rentang bebas"
