/*
 * Runs the injected suspend saveSpk callback when invoked, adding nothing else.
 */
package snr.keikopos.feature.produksi

internal class SaveSpkRunner(
	private val saveSpk: suspend () -> Unit,
) {
	suspend operator fun invoke() {
		saveSpk()
	}
}
