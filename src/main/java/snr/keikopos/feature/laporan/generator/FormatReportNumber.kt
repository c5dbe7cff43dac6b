/*
 * Turns a report number into display text, with formatting done per platform.
 */
package snr.keikopos.feature.laporan.generator

expect fun formatReportNumber(value: Double): String
