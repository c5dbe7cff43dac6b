/*
 * Passes the registration form's state holders straight to daftar. Each MutableState object is
 * handed over rather than its current value, so anything daftar writes to status, step, busy flag
 * or ticket lands in the same holders the caller observes.
 */
package snr.keikopos.feature.registrasi

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.AuthRepository

/**
 * Arguments reach daftar by position in exactly this order. Many share the type
 * MutableState<String>, so reordering either list still compiles but silently swaps fields such as
 * nama and email. The expression body returns whatever daftar returns.
 */
internal suspend fun registerAccount(
    authRepository: AuthRepository,
    sessionManager: SessionManager,
    tiket: MutableState<String>,
    statusMsg: MutableState<String>,
    langkah: MutableState<LangkahRegistrasi>,
    nama: MutableState<String>,
    password: MutableState<String>,
    konfirmasiPassword: MutableState<String>,
    perusahaanNama: MutableState<String>,
    isBusy: MutableState<Boolean>,
    email: MutableState<String>,
    paket: MutableState<String>,
    perusahaanSlogan: MutableState<String>,
    perusahaanAlamat: MutableState<String>,
    perusahaanTlp: MutableState<String>,
    isPkp: MutableState<Boolean>,
    tipeUsaha: MutableState<String>,
    tampilAktivasiPpob: MutableState<Boolean>
) = daftar(
    authRepository,
    sessionManager,
    tiket,
    statusMsg,
    langkah,
    nama,
    password,
    konfirmasiPassword,
    perusahaanNama,
    isBusy,
    email,
    paket,
    perusahaanSlogan,
    perusahaanAlamat,
    perusahaanTlp,
    isPkp,
    tipeUsaha,
    tampilAktivasiPpob
)
