package snr.keikopos.shared.repository

/** Akun CoA yang masih dipakai jurnal atau pemetaan Connected Account tidak boleh dihapus. */
class AkunMasihDipakaiException(val kodeAkun: String, alasan: String) :
    Exception("Akun $kodeAkun masih dipakai $alasan; tidak bisa dihapus")
