/*
 * Forwards one suspend registration call to executeRegisterWithOtp, passing the repository,
 * navigator and every form state holder unchanged, so the callee's writes reach the caller's
 * state.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.shared.repository.AuthRepository

/**
 * Adds no checks or defaults of its own and suspends until the forwarded call returns.
 */
internal suspend fun executeRegisterWithOtpOnce(
    authRepository: AuthRepository,
    navigator: Navigator,
    email: MutableState<String>,
    statusMsg: MutableState<String>,
    password: MutableState<String>,
    perusahaanNama: MutableState<String>,
    otpSent: MutableState<Boolean>,
    otpCode: MutableState<String>,
    isBusy: MutableState<Boolean>,
    promoValid: MutableState<Boolean>,
    nama: MutableState<String>,
    perusahaanSlogan: MutableState<String>,
    perusahaanAlamat: MutableState<String>,
    perusahaanTlp: MutableState<String>,
    isPKP: MutableState<Boolean>,
    perusahaanTipeUsaha: MutableState<String>,
    promoCode: MutableState<String>,
    promoSoftwareName: MutableState<String>,
) {
    // Arguments are positional, so this order must track the callee's parameter list; swapping two
    // String states would still compile.
    executeRegisterWithOtp(
        authRepository, navigator,
        email, statusMsg, password, perusahaanNama, otpSent, otpCode,
        isBusy, promoValid, nama,
        perusahaanSlogan, perusahaanAlamat, perusahaanTlp, isPKP, perusahaanTipeUsaha,
        promoCode, promoSoftwareName,
    )
}
