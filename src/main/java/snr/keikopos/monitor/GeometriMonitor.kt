/*
 * Immutable value grouping four Float measurements, with skala defaulting to 1f when callers leave
 * it out.
 */
package snr.keikopos.monitor

data class GeometriMonitor(
    val lebarDp: Float,
    val tinggiDp: Float,
    val xDp: Float,
    val yDp: Float,
    val skala: Float = 1f,
)
