/*
 * Builds a multi-step sign-up wizard as a Voyager Screen, along with the suspend functions that
 * call AuthRepository for it. Content keeps every input, the current step, the busy flag, the
 * resend cooldown and a single status message in remembered MutableState holders. Its buttons
 * launch coroutines on the composition scope and pass those same holders along, so each result
 * reaches the UI through recomposition. Step order, titles, hints and validation all come from
 * AlurRegistrasi. sendOtp, verifikasiOtp and daftar each validate first, hold isBusy during the
 * request and report through statusMsg. Registration needs the ticket from OTP verification, and
 * success swaps the card for a closing panel that leads back to login.
 */
package snr.keikopos.feature.registrasi

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.RegisterRequest
import snr.keikopos.util.nomorHpValid
import snr.keikopos.util.sisaJedaDariServer
import snr.keikopos.data.TipeUsahaInfo
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.garisTegas

/**
 * Shows the current step as "Langkah n dari total" next to a progress bar that takes the rest of
 * the row.
 */
@Composable
private fun IndikatorLangkah(langkah: LangkahRegistrasi) {
    // The step's position number comes from AlurRegistrasi.nomor, and the label and the bar both
    // use this same value.
    val nomor = AlurRegistrasi.nomor(langkah)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text is built from nomor and AlurRegistrasi.total, so step 2 of 4 reads "Langkah 2
        // dari 4".
        Text(
            "Langkah $nomor dari ${AlurRegistrasi.total}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp
        )
        // The fixed 8dp gap keeps the label and the weighted bar apart, and the bar then takes all
        // remaining width.
        Spacer(Modifier.width(8.dp))
        // The bar fills to nomor divided by total, so step 2 of 4 draws 0.5 of its width; the
        // label above shows the same two numbers.
        LinearProgressIndicator(
            progress = { nomor.toFloat() / AlurRegistrasi.total.toFloat() },
            modifier = Modifier
                .weight(1f)
                .height(6.dp),
            strokeCap = StrokeCap.Round
        )
    }
}

/** Kartu ringkas untuk pilihan tipe usaha (radio + judul + penjelasan singkat). */
@Composable
private fun KartuTipeUsaha(
    info: TipeUsahaInfo,
    terpilih: Boolean,
    onClick: () -> Unit
) {
    // The card's onClick and the radio's onClick are the same lambda, so the whole card surface
    // acts as the selector.
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (terpilih) {
                    // Only the selected card gets the 1dp border, drawn with the same corner
                    // radius as the card so the outline follows its edge.
                    Modifier.border(
                        1.dp,
                        garisTegas(MaterialTheme.colorScheme.primary),
                        RoundedCornerShape(CommonUiDimens.cornerSm)
                    )
                } else {
                    // The empty Modifier makes then() add nothing, so an unselected card keeps
                    // only fillMaxWidth.
                    Modifier
                }
            ),
        onClick = onClick
    ) {
        // Top alignment keeps the radio beside the title while the description text wraps over
        // several lines below it.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            // The radio gets the same onClick as the card, so tapping either one makes the same
            // selection.
            RadioButton(selected = terpilih, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            // weight(1f) gives the text column the width left after the radio, so long text wraps
            // inside the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(info.nama, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text(
                    info.ringkas,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(4.dp))
                // Penjelasan detail.
                Text(
                    info.penjelasan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
                // The spacer and the example line appear only when contoh has items, so an empty
                // list leaves no "Contoh:" label and no extra gap.
                if (info.contoh.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Contoh: " + info.contoh.joinToString(", "),
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/**
 * Kartu opsi ringkas dengan radio (label judul + rincian + tag opsional).
 */
@Composable
private fun KartuPilihan(
    judul: String,
    ringkas: String,
    detail: String?,
    terpilih: Boolean,
    onClick: () -> Unit
) {
    // The selected border is built the same way as in the business-type card, with a 1dp outline
    // using the card's corner radius, so the two kinds of card look alike when chosen.
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (terpilih) {
                    Modifier.border(
                        1.dp,
                        garisTegas(MaterialTheme.colorScheme.primary),
                        RoundedCornerShape(CommonUiDimens.cornerSm)
                    )
                } else {
                    Modifier
                }
            ),
        onClick = onClick
    ) {
        // Unlike the business-type card, this card centres the radio vertically because its
        // content is only a title row and one summary line.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = terpilih, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The inner row puts the optional detail tag on the same line as the title and
                // centres both vertically.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(judul, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // When detail is null, both its spacer and its text are left out and the title
                    // stands alone.
                    if (detail != null) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            detail,
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp
                        )
                    }
                }
                // The summary line always sits under the title row, whether or not a detail tag
                // was shown.
                Spacer(Modifier.height(2.dp))
                Text(
                    ringkas,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/** Paket langganan yang bisa dipilih saat daftar; semuanya mulai sebagai percobaan. */
private val PAKET = listOf(
    "Small" to "1 perangkat, fitur inti kasir & stok",
    "Medium" to "Sampai 3 perangkat, multi lokasi",
    "Large" to "Perangkat tanpa batas, semua modul",
)

/**
 * Pendaftaran akun tenant baru: email → kode OTP → tipe usaha → paket → data akun & toko
 * (urutan [AlurRegistrasi]). Setelah terdaftar, akun dipakai di login master.
 */
class RegisterWizardScreen : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when the screen is shown outside a Voyager Navigator, and the back
        // and login buttons depend on this navigator to pop.
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Wrapping the repository and session lookups in remember makes them run once while the
        // screen stays in the composition, not on every recomposition.
        val authRepository = remember { RepositoryHelper.authRepository }
        val sessionManager = remember { SessionManager.getInstance() }

        // Every wizard value uses plain remember, not rememberSaveable, so it lives only while
        // this Content stays in the composition. The wizard always opens on the EMAIL step.
        val langkah = remember { mutableStateOf(LangkahRegistrasi.EMAIL) }
        val email = remember { mutableStateOf("") }
        val noWa = remember { mutableStateOf("") }
        // Holds the trimmed address that the last successful code send went to. Together with the
        // current email input, it decides whether the EMAIL button skips straight to the OTP step.
        val emailTerkirim = remember { mutableStateOf("") }
        val otp = remember { mutableStateOf("") }
        // The ticket stays empty until OTP verification succeeds, and daftar refuses to register
        // until AlurRegistrasi.bolehDaftar accepts it.
        val tiket = remember { mutableStateOf("") }
        // The default business type is the kode of the first TipeUsahaInfo.SEMUA entry, and cards
        // compare against kode, not the whole info object.
        val tipeUsaha = remember { mutableStateOf(TipeUsahaInfo.SEMUA.first().kode) }
        // A plan is identified by its title string, so the default is "Small", the first pair in
        // PAKET.
        val paket = remember { mutableStateOf(PAKET.first().first) }
        val nama = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val konfirmasiPassword = remember { mutableStateOf("") }
        val perusahaanNama = remember { mutableStateOf("") }
        val perusahaanSlogan = remember { mutableStateOf("") }
        val perusahaanAlamat = remember { mutableStateOf("") }
        val perusahaanTlp = remember { mutableStateOf("") }
        val isPkp = remember { mutableStateOf(false) }
        // One shared message slot carries both errors and the code-sent notice, and the two are
        // told apart only by the PESAN_OTP_TERKIRIM prefix.
        val statusMsg = remember { mutableStateOf("") }
        // Remaining resend wait in seconds, where 0 means a new code may be requested. The EMAIL
        // button label and the resend button both read it.
        val otpCooldown = remember { mutableStateOf(0) }
        // A single busy flag disables every request button and the back button while any request
        // is running.
        val isBusy = remember { mutableStateOf(false) }
        val tampilSudahTerdaftar = remember { mutableStateOf(false) }
        val tampilAktivasiPpob = remember { mutableStateOf(false) }
        val snackbar = remember { SnackbarHostState() }
        val berhasil = statusMsg.value.startsWith(AlurRegistrasi.PESAN_OTP_TERKIRIM)

        // Keyed on the cooldown value, so each change cancels the running effect and starts
        // otpCooldownTicker again, passing it the holder rather than the number.
        LaunchedEffect(otpCooldown.value) { otpCooldownTicker(otpCooldown) }
        // The snackbar appears only for the success message. The effect restarts only when the
        // message text differs from the previous composition's value.
        LaunchedEffect(statusMsg.value) { if (berhasil) snackbar.showSnackbar(statusMsg.value) }

        // The SnackbarHost further down is a sibling of the card inside this background, so toasts
        // overlay the bottom of the screen and do not scroll with the form.
        CommonGradientBackground(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CommonSurfaceCard(modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth(0.9f).padding(16.dp)) {
                Column(
                    modifier = Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    Text("Daftar Akun", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // Once registration succeeds, this panel replaces the wizard. The
                    // return@Column leaves out the step indicator, the step content, the error
                    // banner and the back button.
                    if (tampilAktivasiPpob.value) {
                        Text("Akun ${email.value.trim()} sudah terdaftar.", fontWeight = FontWeight.SemiBold)
                        Text(
                            "Masuk lewat Login Master dengan email dan password tadi. Aktivasi PPOB bisa dilakukan dari Pengaturan setelah masuk.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp
                        )
                        // pop returns to the screen below this one in the navigator stack, which
                        // is the only way forward from here.
                        CustomButton(text = "KE LOGIN", onClick = { navigator.pop() }, modifier = Modifier.fillMaxWidth())
                        return@Column
                    }
                    IndikatorLangkah(langkah.value)
                    Text(AlurRegistrasi.judul(langkah.value), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(AlurRegistrasi.petunjuk(langkah.value), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)

                    when (langkah.value) {
                        LangkahRegistrasi.EMAIL -> {
                            CustomInput(value = email.value, onValueChange = { email.value = it }, label = "Email", modifier = Modifier.fillMaxWidth())
                            CustomInput(value = noWa.value, onValueChange = { noWa.value = it }, label = "No. WhatsApp (opsional)", placeholder = "6281234567890", modifier = Modifier.fillMaxWidth())
                            // When the code already went to this address, the button just moves to
                            // the OTP step with no new request. Otherwise it launches a send on
                            // the scope.
                            val sudahKirim = AlurRegistrasi.kodeSudahTerkirim(emailTerkirim.value, email.value)
                            CustomButton(
                                text = AlurRegistrasi.labelTombolEmail(sudahKirim, otpCooldown.value),
                                onClick = {
                                    if (sudahKirim) langkah.value = LangkahRegistrasi.OTP
                                    else scope.launch { resendOtpStep(authRepository, email, noWa, statusMsg, otpCooldown, isBusy, emailTerkirim, langkah) }
                                },
                                isLoading = isBusy.value,
                                enabled = AlurRegistrasi.tombolEmailAktif(sudahKirim, otpCooldown.value, isBusy.value),
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        LangkahRegistrasi.OTP -> {
                            CustomInput(value = otp.value, onValueChange = { otp.value = it }, label = "Kode OTP", modifier = Modifier.fillMaxWidth())
                            CustomButton(
                                text = "VERIFIKASI",
                                onClick = { scope.launch { verifyOtp(authRepository, otp, statusMsg, isBusy, email, tampilSudahTerdaftar, tiket, langkah) } },
                                isLoading = isBusy.value,
                                enabled = !isBusy.value,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // Resend is possible only when nothing is running and the cooldown is
                            // exactly 0, and its label comes from the cooldown value.
                            CustomOutlinedButton(
                                text = snr.keikopos.util.labelTombolKirimUlang(otpCooldown.value),
                                onClick = { scope.launch { resendOtpAgain(authRepository, email, noWa, statusMsg, otpCooldown, isBusy, emailTerkirim, langkah) } },
                                enabled = !isBusy.value && otpCooldown.value == 0,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        LangkahRegistrasi.TIPE_USAHA -> {
                            // Draws one card per TipeUsahaInfo.SEMUA entry, and a tap stores that
                            // entry's kode as the business type.
                            TipeUsahaInfo.SEMUA.forEach { info ->
                                KartuTipeUsaha(info, terpilih = tipeUsaha.value == info.kode, onClick = { tipeUsaha.value = info.kode })
                            }
                            // The type and plan steps need no server call, so LANJUT only moves to
                            // the step AlurRegistrasi.berikutnya returns.
                            CustomButton(text = "LANJUT", onClick = { langkah.value = AlurRegistrasi.berikutnya(langkah.value) }, modifier = Modifier.fillMaxWidth())
                        }
                        LangkahRegistrasi.PAKET -> {
                            // Each PAKET pair is destructured into title and summary. Every card
                            // carries the same trial tag built from MASA_TRIAL_HARI, and selection
                            // is matched by title.
                            PAKET.forEach { (judul, ringkas) ->
                                KartuPilihan(
                                    judul, ringkas, "${AlurRegistrasi.MASA_TRIAL_HARI} hari percobaan",
                                    terpilih = paket.value == judul, onClick = { paket.value = judul }
                                )
                            }
                            CustomButton(text = "LANJUT", onClick = { langkah.value = AlurRegistrasi.berikutnya(langkah.value) }, modifier = Modifier.fillMaxWidth())
                        }
                        // These inputs are only collected here, and they are checked only when
                        // DAFTAR runs the validation and ticket guard.
                        LangkahRegistrasi.DATA -> {
                            CustomInput(value = nama.value, onValueChange = { nama.value = it }, label = "Nama lengkap pemilik", modifier = Modifier.fillMaxWidth())
                            CustomInput(value = password.value, onValueChange = { password.value = it }, label = "Password", isPassword = true, modifier = Modifier.fillMaxWidth())
                            CustomInput(value = konfirmasiPassword.value, onValueChange = { konfirmasiPassword.value = it }, label = "Konfirmasi password", isPassword = true, modifier = Modifier.fillMaxWidth())
                            CustomInput(value = perusahaanNama.value, onValueChange = { perusahaanNama.value = it }, label = "Nama toko/perusahaan", modifier = Modifier.fillMaxWidth())
                            CustomInput(value = perusahaanSlogan.value, onValueChange = { perusahaanSlogan.value = it }, label = "Slogan (opsional)", modifier = Modifier.fillMaxWidth())
                            CustomInput(value = perusahaanAlamat.value, onValueChange = { perusahaanAlamat.value = it }, label = "Alamat", modifier = Modifier.fillMaxWidth())
                            CustomInput(value = perusahaanTlp.value, onValueChange = { perusahaanTlp.value = it }, label = "Telepon", modifier = Modifier.fillMaxWidth())
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(checked = isPkp.value, onCheckedChange = { isPkp.value = it })
                                Text("Pengusaha Kena Pajak (PKP)", fontSize = 13.sp)
                            }
                            CustomButton(
                                text = "DAFTAR",
                                onClick = {
                                    scope.launch {
                                        // Every field holder goes to the registration call along
                                        // with tiket and tampilAktivasiPpob, so that call can show
                                        // errors, send the user back to a step or switch to the
                                        // done panel.
                                        registerAccount(
                                            authRepository, sessionManager, tiket, statusMsg, langkah, nama, password, konfirmasiPassword,
                                            perusahaanNama, isBusy, email, paket, perusahaanSlogan, perusahaanAlamat, perusahaanTlp, isPkp,
                                            tipeUsaha, tampilAktivasiPpob
                                        )
                                    }
                                },
                                isLoading = isBusy.value,
                                enabled = !isBusy.value,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }

                    // The banner shows any non-blank status that is not the code-sent notice,
                    // because that notice goes to the snackbar instead.
                    if (statusMsg.value.isNotBlank() && !berhasil) CommonErrorBanner(message = statusMsg.value)
                    // A null previous step means the first step, and there the outlined button
                    // leaves the wizard instead of stepping back. The same happens after
                    // verification reports the email as already registered.
                    val sebelumnya = AlurRegistrasi.sebelumnya(langkah.value)
                    // Clicking clears statusMsg before it navigates, so a stale error or notice
                    // does not carry over to the step shown next.
                    CustomOutlinedButton(
                        text = if (sebelumnya == null || tampilSudahTerdaftar.value) "KEMBALI KE LOGIN" else "KEMBALI",
                        onClick = {
                            statusMsg.value = ""
                            if (sebelumnya == null || tampilSudahTerdaftar.value) navigator.pop() else langkah.value = sebelumnya
                        },
                        enabled = !isBusy.value,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Every snackbar from this host is drawn at Success level, because only the code-sent
            // notice is ever sent to it.
            SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, ToastLevel.Success) }
        }
    }
}

/**
 * Kirim kode OTP pendaftaran ke [email] setelah lolos [AlurRegistrasi.validasiEmail]. Berhasil:
 * email dicatat di [emailTerkirim], jeda kirim ulang dari server dipasang, langkah EMAIL maju ke OTP.
 */
internal suspend fun sendOtp(
    authRepository: AuthRepository,
    email: MutableState<String>,
    noWa: MutableState<String>,
    statusMsg: MutableState<String>,
    otpCooldown: MutableState<Int>,
    isBusy: MutableState<Boolean>,
    emailTerkirim: MutableState<String>,
    langkah: MutableState<LangkahRegistrasi>,
) {
    // validasiEmail returns an error text or null. Because let is inline, the return here leaves
    // sendOtp with the error shown and no request made.
    AlurRegistrasi.validasiEmail(email.value, noWa.value)?.let { statusMsg.value = it; return }
    // Even if a button were enabled during the wait, a positive cooldown stops the send and tells
    // the user how many seconds are left.
    if (otpCooldown.value > 0) {
        statusMsg.value = "Tunggu ${otpCooldown.value} detik sebelum kirim ulang."
        return
    }
    // The busy flag is raised before the try, and the finally always lowers it, whether the call
    // succeeds, fails or throws.
    isBusy.value = true
    // Clears any earlier error so that nothing stale shows while the request runs.
    statusMsg.value = ""
    try {
        val tujuan = email.value.trim()
        // A WhatsApp number that fails nomorHpValid becomes null and is simply not sent, so it
        // does not block the email code. For example, blank input gives null.
        val wa = noWa.value.trim().takeIf { nomorHpValid(it) }
        val hasil = authRepository.kirimOtpDaftar(tujuan, wa)
        if (hasil.success) {
            // Recording the trimmed address lets the EMAIL step recognise it later and skip a
            // second send for the same email.
            emailTerkirim.value = tujuan
            // The message must begin with PESAN_OTP_TERKIRIM so the screen treats it as success.
            // With a valid number it ends " dan WhatsApp.".
            statusMsg.value = "${AlurRegistrasi.PESAN_OTP_TERKIRIM} ke $tujuan${if (wa != null) " dan WhatsApp" else ""}."
            // The server's retry delay passes through sisaJedaDariServer before it becomes the
            // local countdown.
            otpCooldown.value = sisaJedaDariServer(hasil.retryAfterDetik)
            // The next step comes from langkahSetelahKirimOtp, based on the step the user was on
            // when sending.
            langkah.value = AlurRegistrasi.langkahSetelahKirimOtp(langkah.value)
        } else {
            statusMsg.value = hasil.message
            // A failed send can still start a cooldown, but only when the server returned a retry
            // delay.
            hasil.retryAfterDetik?.let { otpCooldown.value = sisaJedaDariServer(it) }
        }
    } catch (e: Exception) {
        // Network or parsing exceptions become a visible message instead of ending the coroutine,
        // and the message text is placed after the fixed prefix.
        statusMsg.value = "Gagal menghubungi server: ${e.message}"
    } finally {
        isBusy.value = false
    }
}

/** Periksa kode OTP; sah → [tiket] diisi dan maju ke langkah berikutnya. Email terdaftar → [tampilSudahTerdaftar]. */
internal suspend fun verifikasiOtp(
    authRepository: AuthRepository,
    otp: MutableState<String>,
    statusMsg: MutableState<String>,
    isBusy: MutableState<Boolean>,
    email: MutableState<String>,
    tampilSudahTerdaftar: MutableState<Boolean>,
    tiket: MutableState<String>,
    langkah: MutableState<LangkahRegistrasi>,
) {
    // A code rejected by validasiOtp stops here with its error text, before isBusy is raised or
    // the server is called.
    AlurRegistrasi.validasiOtp(otp.value)?.let { statusMsg.value = it; return }
    isBusy.value = true
    try {
        // Both the email and the typed code are trimmed before verification, which matches the
        // trimmed address used when sending.
        val hasil = authRepository.verifikasiOtpDaftar(email.value.trim(), otp.value.trim())
        when {
            // Already registered is checked first, so it wins even if the result also reports
            // success. It sets the flag that turns the back button into "KEMBALI KE LOGIN".
            hasil.sudahTerdaftar -> {
                tampilSudahTerdaftar.value = true
                statusMsg.value = AlurRegistrasi.pesanEmailSudahTerdaftar(email.value)
            }
            // Success alone is not enough, because a blank or missing ticket falls through to the
            // error branch and leaves tiket empty.
            hasil.success && !hasil.tiket.isNullOrBlank() -> {
                tiket.value = hasil.tiket
                statusMsg.value = ""
                // The target is always the step after OTP, no matter which step the user was on,
                // and the earlier message is cleared.
                langkah.value = AlurRegistrasi.berikutnya(LangkahRegistrasi.OTP)
            }
            else -> statusMsg.value = hasil.message.ifBlank { "Kode OTP salah atau sudah kedaluwarsa." }
        }
    } catch (e: Exception) {
        // Exceptions are shown the same way as in sendOtp, and the finally below still clears
        // isBusy.
        statusMsg.value = "Gagal menghubungi server: ${e.message}"
    } finally {
        isBusy.value = false
    }
}

/** Daftarkan akun dengan [tiket] OTP setelah data lolos [AlurRegistrasi.validasiData]. */
internal suspend fun daftar(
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
    tampilAktivasiPpob: MutableState<Boolean>,
) {
    // Without an accepted ticket, the user is sent back to the OTP step with a prompt, before any
    // data validation.
    if (!AlurRegistrasi.bolehDaftar(tiket.value)) {
        statusMsg.value = "Verifikasi kode OTP dulu."
        langkah.value = LangkahRegistrasi.OTP
        return
    }
    // validasiData checks only name, both password fields and company name. Its error text is
    // shown and stops daftar before the request.
    AlurRegistrasi.validasiData(nama.value, password.value, konfirmasiPassword.value, perusahaanNama.value)
        ?.let { statusMsg.value = it; return }
    isBusy.value = true
    try {
        // Text fields are trimmed before sending, except the password, which is sent exactly as
        // typed. Plan and business type are sent as the selected title and kode.
        val hasil = authRepository.registerWithOtp(
            RegisterRequest(
                tiket = tiket.value, email = email.value.trim(), nama = nama.value.trim(), password = password.value,
                paket = paket.value, tipeUsaha = tipeUsaha.value, perusahaanNama = perusahaanNama.value.trim(),
                perusahaanSlogan = perusahaanSlogan.value.trim(), perusahaanAlamat = perusahaanAlamat.value.trim(),
                perusahaanTlp = perusahaanTlp.value.trim(), isPkp = isPkp.value,
            )
        )
        // On success the trimmed email goes into sessionManager.muEmail, the status is cleared,
        // and tampilAktivasiPpob switches the screen to the done panel.
        if (hasil.success) {
            sessionManager.muEmail = email.value.trim()
            statusMsg.value = ""
            tampilAktivasiPpob.value = true
        } else {
            // On failure the server message is shown as is, and the user stays on the DATA step
            // with every input kept.
            statusMsg.value = hasil.message
        }
    } catch (e: Exception) {
        // As in the other request functions, an exception becomes a status message, and the
        // finally releases isBusy so the buttons come back.
        statusMsg.value = "Gagal menghubungi server: ${e.message}"
    } finally {
        isBusy.value = false
    }
}
