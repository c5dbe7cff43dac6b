package snr.keikopos.hardware

/** Spesifikasi label yang dicetak: ukuran label (mm, piksel, kolom per baris). */
data class LabelSpec(val labelSize: LabelSize) {
    companion object {
        fun from(size: LabelSize): LabelSpec = LabelSpec(size)
    }
}
