/*
 * Wraps save as a no-argument callback bound to the given vm instance.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.penggajian.GajiViewModel

internal fun gajiSaveRef(vm: GajiViewModel): () -> Unit =
        vm::save
