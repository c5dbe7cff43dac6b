package snr.keikopos.hardware

/**
 * Satu label fisik yang akan dicetak.
 */
data class LabelItem(
        val productName: String,
        val barcodeCode: String,
        val price: String,
        val showPrice: Boolean = true,
)
