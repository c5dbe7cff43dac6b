package snr.keikopos.ui2.components

/** Nada tombol layar kerja: utama, netral, atau aksi yang merusak. */
enum class ErpButtonVariant { PRIMARY, SECONDARY, DANGER }
