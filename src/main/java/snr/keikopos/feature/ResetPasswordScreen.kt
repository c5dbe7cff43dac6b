/*
 * A Voyager screen that runs a two-step password reset: the user first enters an email and an
 * optional WhatsApp number to request an OTP, then enters that OTP with a new password. All form
 * and status values live in remembered MutableState holders inside Content. Button handlers launch
 * suspend functions on the composition's coroutine scope and hand them the holders themselves, so
 * those functions write back message, isProcessing, requested and otpCooldown directly. The
 * requested flag picks which step is drawn, and otpCooldown, counted down by a LaunchedEffect,
 * holds the send buttons disabled until it reaches zero.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.util.emailValid
import snr.keikopos.util.labelKirimUlang
import snr.keikopos.util.labelTombolKirimUlang
import snr.keikopos.util.nomorHpValid
import snr.keikopos.util.pesanEmailTidakValid
import snr.keikopos.util.sisaJedaDariServer

class ResetPasswordScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Remembered so recompositions reuse the same repository reference instead of reading
        // RepositoryHelper again.
        val authRepository = remember { RepositoryHelper.authRepository }
        val email = remember { mutableStateOf("") }
        val code = remember { mutableStateOf("") }
        val newPassword = remember { mutableStateOf("") }
        val requested = remember { mutableStateOf(false) }
        val isProcessing = remember { mutableStateOf(false) }
        val message = remember { mutableStateOf<String?>(null) }
        val phoneNumber = remember { mutableStateOf("") }
        // Seconds left before another OTP may be sent; zero is the only value that enables the
        // send buttons.
        val otpCooldown = remember { mutableStateOf(0) }

        fun navigateToLogin() {
            navigator.pop()
        }

        // Returns the form to the email step but leaves email and phoneNumber as typed, so the
        // user can correct them. Setting otpCooldown to 0 re-enables sending at once.
        fun resetState() {
            code.value = ""
            newPassword.value = ""
            requested.value = false
            message.value = null
            otpCooldown.value = 0
        }

        // Counts the OTP cooldown down once per second
        LaunchedEffect(otpCooldown.value) {
            // The effect is keyed on the cooldown value, so each decrement cancels this run and
            // starts a new one. A value of 3 becomes 2, 1 and then 0 one second apart, and the
            // chain stops at 0 because nothing changes the key.
            if (otpCooldown.value > 0) {
                delay(1000)
                otpCooldown.value = otpCooldown.value - 1
            }
        }

        CommonGradientBackground(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CommonSurfaceCard(
                modifier = Modifier.widthIn(max = 450.dp).fillMaxWidth(0.9f).padding(16.dp)
            ) {
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Surface(
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(28.dp),
                        color = MaterialTheme.colorScheme.primary
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // The header icon follows the step: an email icon before the OTP is
                            // requested and a lock-reset icon after.
                            Icon(
                                imageVector = if (!requested.value) Icons.Default.Email else Icons.Default.LockReset,
                                contentDescription = "",
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colorScheme.onPrimary
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    Text(
                        text = "Reset Password",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Spacer(Modifier.height(24.dp))

                    // The requested flag chooses the form: email and phone fields while it is
                    // false, and OTP and new-password fields once a request has succeeded.
                    if (!requested.value) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            CustomInput(
                                value = email.value,
                                onValueChange = { email.value = it },
                                label = "Email",
                                placeholder = "example@mail.com",
                                modifier = Modifier.fillMaxWidth()
                            )
                        }

                        Spacer(Modifier.height(12.dp))

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            CustomInput(
                                value = phoneNumber.value,
                                onValueChange = { phoneNumber.value = it },
                                label = "No. WhatsApp (opsional)",
                                placeholder = "6281234567890",
                                modifier = Modifier.fillMaxWidth()
                            )
                            // The hint only shows for a non-blank number that fails nomorHpValid;
                            // an empty field is accepted because the number is optional.
                            if (phoneNumber.value.isNotBlank() && !nomorHpValid(phoneNumber.value)) {
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = "Format: 628xxx atau 08xxx (nomor mobile)",
                                    color = MaterialTheme.colorScheme.error,
                                    fontSize = 11.sp
                                )
                            }
                        }

                        Spacer(Modifier.height(16.dp))
                        // During a cooldown the label comes from labelKirimUlang with the seconds
                        // left. The button stays disabled until the count reaches zero and no
                        // request is running.
                        CustomButton(
                            text = if (otpCooldown.value > 0) labelKirimUlang(otpCooldown.value) else "KIRIM KODE OTP",
                            onClick = { scope.launch { sendOtpFromForm(authRepository, email, message, phoneNumber, otpCooldown, isProcessing, requested) } },
                            modifier = Modifier.fillMaxWidth(),
                            isLoading = isProcessing.value,
                            enabled = !isProcessing.value && otpCooldown.value == 0,
                            tooltip = "Kirim kode OTP ke email (dan WhatsApp bila nomornya diisi)"
                        )
                    } else {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            CustomInput(
                                value = code.value,
                                onValueChange = { code.value = it },
                                label = "Kode OTP",
                                placeholder = "Masukkan kode OTP",
                                modifier = Modifier.fillMaxWidth()
                            )
                        }

                        Spacer(Modifier.height(16.dp))

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            CustomInput(
                                value = newPassword.value,
                                onValueChange = { newPassword.value = it },
                                label = "Password Baru",
                                placeholder = "Password baru",
                                modifier = Modifier.fillMaxWidth(),
                                visualTransformation = PasswordVisualTransformation()
                            )
                        }

                        Spacer(Modifier.height(16.dp))
                        // Only isProcessing gates this button; the OTP cooldown has no effect on
                        // submitting the code.
                        CustomButton(
                            text = "RESET PASSWORD",
                            onClick = { scope.launch { submitNewPassword(authRepository, code, newPassword, message, isProcessing, email, navigator) } },
                            modifier = Modifier.fillMaxWidth(),
                            isLoading = isProcessing.value,
                            enabled = !isProcessing.value,
                            tooltip = "Simpan password baru dengan kode OTP di atas"
                        )

                        Spacer(Modifier.height(8.dp))
                        // Uses the same enable rule as the first-step send button, so a resend is
                        // blocked until the cooldown expires.
                        CustomOutlinedButton(
                            text = labelTombolKirimUlang(otpCooldown.value),
                            onClick = { scope.launch { resendOtp(authRepository, email, message, phoneNumber, otpCooldown, isProcessing, requested) } },
                            modifier = Modifier.fillMaxWidth(),
                            isLoading = false,
                            enabled = !isProcessing.value && otpCooldown.value == 0,
                            tooltip = "Kirim kode baru ke email dan WhatsApp yang sama"
                        )
                        // Runs resetState synchronously without launching a coroutine. It is
                        // disabled while a request is in flight, so it cannot clear state that a
                        // running call is writing.
                        CustomOutlinedButton(
                            text = "KEMBALI",
                            onClick = { resetState() },
                            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                            enabled = !isProcessing.value,
                            tooltip = "Ulangi dari isi email"
                        )
                    }

                    // The let guard draws the banner only while message is non-null. This one
                    // banner shows both success and error text.
                    AnimatedVisibility(visible = message.value != null) {
                        message.value?.let {
                            CommonErrorBanner(
                                message = it,
                                modifier = Modifier.padding(vertical = 8.dp)
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    // Pops the navigator back to the previous screen. It is disabled while a
                    // request is running.
                    CustomOutlinedButton(
                        text = "KEMBALI KE LOGIN",
                        onClick = { navigateToLogin() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isProcessing.value
                    )
                }
            }
        }
    }

    override val key: String
        get() = super.key
}

/**
 * Minta kode OTP reset password untuk [email] (WhatsApp [phoneNumber] bila benar bentuknya); jeda
 * kirim ulang diambil dari server.
 */
internal suspend fun sendOtp(
    authRepository: AuthRepository,
    email: MutableState<String>,
    message: MutableState<String?>,
    phoneNumber: MutableState<String>,
    otpCooldown: MutableState<Int>,
    isProcessing: MutableState<Boolean>,
    requested: MutableState<Boolean>,
) {
    // The checks run in order: email format, then phone format, then cooldown. The first failure
    // writes its text to message and returns before isProcessing is touched, so the buttons stay
    // enabled.
    if (!emailValid(email.value)) {
        message.value = pesanEmailTidakValid(email.value)
        return
    }
    if (phoneNumber.value.isNotBlank() && !nomorHpValid(phoneNumber.value)) {
        message.value = "Format No. WhatsApp belum benar — contoh: 6281234567890 atau 081234567890."
        return
    }
    // Repeats the cooldown gate from the button's enabled state, so a call made while seconds
    // remain only reports the wait.
    if (otpCooldown.value > 0) {
        message.value = "Tunggu ${otpCooldown.value} detik sebelum kirim ulang."
        return
    }
    // Setting isProcessing disables every button until the finally block clears it, which also
    // happens when the request throws.
    isProcessing.value = true
    message.value = null
    try {
        // The request gets a trimmed number, or null when it fails nomorHpValid. A blank field
        // therefore sends an email-only request.
        val phone = phoneNumber.value.trim().takeIf { nomorHpValid(it) }
        val response = authRepository.resetPasswordRequest(
            email = email.value,
            phoneNumber = phone
        )
        // On success, requested switches the screen to the OTP step. The cooldown is set from the
        // server's retryAfterDetik through sisaJedaDariServer.
        if (response.success) {
            // Adds " + WhatsApp" to the confirmation only when a valid number was actually sent.
            val waInfo = if (phone != null) " + WhatsApp" else ""
            message.value = "Kode OTP telah dikirim via Email$waInfo."
            requested.value = true
            otpCooldown.value = sisaJedaDariServer(response.retryAfterDetik)
        } else {
            message.value = response.message
            // On failure the server's message is shown. The cooldown changes only when the
            // response carries retryAfterDetik; otherwise it keeps its current value.
            response.retryAfterDetik?.let {
                otpCooldown.value = sisaJedaDariServer(it)
            }
        }
    } catch (e: Exception) {
        // Any exception from the repository is shown with its message, and the user stays on the
        // same step.
        message.value = "Gagal menghubungi server: ${e.message}"
    } finally {
        isProcessing.value = false
    }
}

/** Simpan password baru dengan kode OTP; berhasil → kembali ke login. */
internal suspend fun submitResetPassword(
    authRepository: AuthRepository,
    code: MutableState<String>,
    newPassword: MutableState<String>,
    message: MutableState<String?>,
    isProcessing: MutableState<Boolean>,
    email: MutableState<String>,
    navigator: Navigator,
) {
    // Both fields must be non-blank; their values are sent as typed, with no trimming. The email
    // comes from the first step's state, which resetState does not clear.
    if (code.value.isBlank() || newPassword.value.isBlank()) {
        message.value = "Masukkan kode OTP dan password baru."
        return
    }

    // Clearing message before the call removes any earlier banner, such as the OTP-sent notice,
    // while the request runs.
    isProcessing.value = true
    message.value = null
    try {
        val response = authRepository.resetPassword(
            email = email.value,
            code = code.value,
            newPassword = newPassword.value
        )
        // On success the confirmation stays visible for 1200 ms before the navigator pops.
        // isProcessing stays true through that delay, so the buttons stay disabled until finally
        // runs after the pop.
        if (response.success) {
            message.value = "Password berhasil direset. Silakan login dengan password baru."
            delay(1200)
            navigator.pop()
        } else {
            // On failure the screen keeps the entered code and password, so the user can edit them
            // and submit again.
            message.value = response.message
        }
    } catch (e: Exception) {
        message.value = "Gagal menghubungi server: ${e.message}"
    } finally {
        isProcessing.value = false
    }
}
