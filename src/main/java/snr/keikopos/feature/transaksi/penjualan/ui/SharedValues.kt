/*
 * Dialog size fractions, fixed from the wide-screen flag when first loaded: partial on wide
 * screens, otherwise full.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.getValue

import snr.keikopos.global.AppState

val isWideScreen: Boolean by AppState.isWideScreenState()

val dialogWidth: Float = if (isWideScreen) 0.60f else 1.00f

val dialogHeight: Float = if (isWideScreen) 0.8f else 1.00f

val smalldialogWidth: Float = if (isWideScreen) 0.3f else 1.00f
