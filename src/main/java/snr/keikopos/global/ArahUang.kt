package snr.keikopos.global

/** Arah uang sebuah komponen kas: menambah, mengurangi, atau tidak memengaruhi saldo. */
enum class ArahUang {
    MASUK,
    KELUAR,
    NETRAL
}
