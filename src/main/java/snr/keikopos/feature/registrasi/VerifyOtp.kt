/*
 * Hands the entered OTP and the surrounding registration state to verifikasiOtp and returns its
 * result.
 */
package snr.keikopos.feature.registrasi

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

/**
 * Order matters here: otp, statusMsg, email and tiket are all MutableState<String>, so a
 * reordering compiles yet feeds verifikasiOtp the wrong field.
 */
internal suspend fun verifyOtp(
        authRepository: AuthRepository,
        otp: MutableState<String>,
        statusMsg: MutableState<String>,
        isBusy: MutableState<Boolean>,
        email: MutableState<String>,
        tampilSudahTerdaftar: MutableState<Boolean>,
        tiket: MutableState<String>,
        langkah: MutableState<LangkahRegistrasi>
) = verifikasiOtp(
    authRepository,
    otp,
    statusMsg,
    isBusy,
    email,
    tampilSudahTerdaftar,
    tiket,
    langkah
)
