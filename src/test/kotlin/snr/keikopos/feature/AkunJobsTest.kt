/*
 * Drives registration, OTP resend cooldown, password reset and master login against a stub account
 * service that records the last code it sent per email. Some tests call the registration functions
 * directly, handing them MutableState holders in place of a screen, while others compose the real
 * screens and click through them. Each test first opens a fresh empty tenant with tenantBaru, then
 * starts its own stub with stubAkun, which points the program's cloud URL at the stub. The stub
 * must be running before any send, since codes are read back from it.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.registrasi.AlurRegistrasi
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.feature.registrasi.LangkahRegistrasi
import snr.keikopos.feature.registrasi.daftar
import snr.keikopos.feature.registrasi.otpCooldownTicker
import snr.keikopos.feature.registrasi.verifikasiOtp
import snr.keikopos.kolom
import snr.keikopos.stubAkun
import snr.keikopos.tenantBaru
import snr.keikopos.util.pesanEmailTidakValid
import stubs.akun.AkunStubServer

/** Pendaftaran, OTP, reset password dan login master melawan layanan akun pengganti. */
@OptIn(ExperimentalTestApi::class)
class AkunJobsTest {
    /**
     * Set by each test that starts a stub, so tutup can stop it; it stays null until then.
     */
    private var stub: AkunStubServer? = null

    @AfterTest
    fun tutup() {
        stub?.stop()
    }

    /**
     * Stands in for the screen's remembered state. sendOtp, verifikasiOtp and daftar write their
     * results into these holders, so the tests read progress from langkah, status, cooldown and
     * tiket.
     */
    private class Form {
        val email = mutableStateOf("")
        val noWa = mutableStateOf("")
        val status = mutableStateOf("")
        val cooldown = mutableStateOf(0)
        val sibuk = mutableStateOf(false)
        val terkirim = mutableStateOf("")
        val langkah = mutableStateOf(LangkahRegistrasi.EMAIL)
        val otp = mutableStateOf("")
        val sudahTerdaftar = mutableStateOf(false)
        val tiket = mutableStateOf("")
    }

    /**
     * The holders are passed in the order sendOtp takes them. Swapping two of the same type would
     * still compile.
     */
    private suspend fun kirim(f: Form) = snr.keikopos.feature.registrasi.sendOtp(
        RepositoryHelper.authRepository, f.email, f.noWa, f.status, f.cooldown, f.sibuk, f.terkirim, f.langkah
    )

    /** Daftar lewat alur program sampai akun ada di layanan: kirim OTP, verifikasi, daftar. */
    private suspend fun daftarkan(stub: AkunStubServer, email: String, password: String): Form {
        val f = Form().apply { this.email.value = email }
        kirim(f)
        // The code is read from the stub, not from the program. !! fails the test if no code was
        // sent to this email.
        f.otp.value = stub.kodeTerakhir(email)!!
        verifikasiOtp(RepositoryHelper.authRepository, f.otp, f.status, f.sibuk, f.email, f.sudahTerdaftar, f.tiket, f.langkah)
        // Shorthand for wrapping a fixed value in its own MutableState holder.
        val s = { v: String -> mutableStateOf(v) }
        val selesai = mutableStateOf(false)
        daftar(
            RepositoryHelper.authRepository, SessionManager.getInstance(), f.tiket, f.status, f.langkah, s("Budi"), s(password), s(password),
            s("Toko Budi"), f.sibuk, f.email, s("Small"), s(""), s("Jl. Mawar 1"), s("0211234"), mutableStateOf(false), s("UMUM"), selesai
        )
        // The status text goes into the failure message, so a refused registration shows its
        // reason.
        assertTrue(selesai.value, "pendaftaran selesai: ${f.status.value}")
        return f
    }

    @Test
    fun registrationSendsAnOtpVerifiesItAndCreatesTheAccount() = runBlocking {
        tenantBaru()
        val s = stubAkun().also { stub = it }
        val f = Form().apply { email.value = "baru@toko.test" }
        kirim(f)
        // The status text is the failure message here too, explaining why the step did not
        // advance.
        assertEquals(LangkahRegistrasi.OTP, f.langkah.value, f.status.value)
        f.otp.value = s.kodeTerakhir("baru@toko.test")!!
        verifikasiOtp(RepositoryHelper.authRepository, f.otp, f.status, f.sibuk, f.email, f.sudahTerdaftar, f.tiket, f.langkah)
        // A verified code moves the wizard to TIPE_USAHA and leaves a non-blank ticket for daftar
        // to use.
        assertEquals(LangkahRegistrasi.TIPE_USAHA, f.langkah.value, f.status.value)
        assertTrue(f.tiket.value.isNotBlank())
        // A wrong code for an account that now exists is reported as already registered.
        daftarkan(s, "kedua@toko.test", "rahasia1")
        // The "000000" code is wrong for this email, whose account daftarkan has just created.
        val ulang = Form().apply { email.value = "kedua@toko.test"; otp.value = "000000" }
        verifikasiOtp(RepositoryHelper.authRepository, ulang.otp, ulang.status, ulang.sibuk, ulang.email, ulang.sudahTerdaftar, ulang.tiket, ulang.langkah)
        assertEquals(AlurRegistrasi.pesanEmailSudahTerdaftar("kedua@toko.test"), ulang.status.value)
    }

    @Test
    fun aBadEmailIsRefusedBeforeAnythingIsSent() = runBlocking {
        tenantBaru()
        val s = stubAkun().also { stub = it }
        val f = Form().apply { email.value = "bukan-email" }
        kirim(f)
        assertEquals(pesanEmailTidakValid("bukan-email"), f.status.value)
        assertEquals(LangkahRegistrasi.EMAIL, f.langkah.value)
        // Null means the stub never received a send for the invalid email.
        assertEquals(null, s.kodeTerakhir("bukan-email"))
    }

    @Test
    fun theResendCooldownCountsDownBeforeANewCodeIsSent() = runBlocking {
        tenantBaru()
        // A two-second wait makes the cooldown count 2, then 1, then 0 in three steps.
        val s = stubAkun(jedaDetik = 2).also { stub = it }
        val f = Form().apply { email.value = "jeda@toko.test" }
        kirim(f)
        val pertama = s.kodeTerakhir("jeda@toko.test")
        assertEquals(2, f.cooldown.value)
        assertEquals(AlurRegistrasi.labelTombolEmail(false, 2), "KIRIM ULANG (2s)")
        // Sending again while cooldown is 2 is refused with a "Tunggu" message and does not reset
        // the counter.
        kirim(f)
        assertTrue(f.status.value.startsWith("Tunggu"), f.status.value)
        // Each ticker call lowers cooldown by one, so two calls take it from 2 to 0.
        otpCooldownTicker(f.cooldown)
        assertEquals(1, f.cooldown.value)
        otpCooldownTicker(f.cooldown)
        assertEquals(0, f.cooldown.value)
        // At 0 a new code is sent and cooldown returns to 2, which the next assertion checks.
        kirim(f)
        assertTrue(f.status.value.startsWith("Kode OTP telah dikirim"), f.status.value)
        assertTrue(s.kodeTerakhir("jeda@toko.test") != null && f.cooldown.value == 2 && pertama != null)
    }

    @Test
    fun resetPasswordCompletesWithTheEmailedCode() = runComposeUiTest {
        tenantBaru()
        val s = stubAkun().also { stub = it }
        runBlocking { daftarkan(s, "lupa@toko.test", "lama123") }
        // Starts on the reset screen alone. The account already exists because daftarkan ran
        // before setContent.
        setContent { Navigator(ResetPasswordScreen()) }
        onNodeWithText("Email").performTextInput("lupa@toko.test")
        onNodeWithText("KIRIM KODE OTP").performClick()
        // The OTP field appears only after the send succeeds, so the test waits for it before
        // typing.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Kode OTP")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Kode OTP").performTextInput(s.kodeTerakhir("lupa@toko.test")!!)
        onNodeWithText("Password Baru").performTextInput("baru456")
        onNodeWithText("RESET PASSWORD").performClick()
        waitUntil(timeoutMillis = 30_000) {
            onAllNodes(hasText("Password berhasil direset. Silakan login dengan password baru.")).fetchSemanticsNodes().isNotEmpty()
        }
        // A successful login through the repository with the new password proves the reset reached
        // the service.
        val login = runBlocking { RepositoryHelper.authRepository.loginMaster("lupa@toko.test", "baru456") }
        assertTrue(login.success)
    }

    @Test
    fun theWizardShowsTheSentCodeNoteAsASuccess() = runComposeUiTest {
        tenantBaru()
        stub = stubAkun()
        setContent { Navigator(LoginMasterScreen(false)) }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Daftar Akun")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Daftar Akun").performClick()
        kolom("Email").performTextInput("catat@toko.test")
        onNodeWithText("KIRIM OTP").performClick()
        // In the program's success toast (a snackbar, which offers Dismiss), and not in the red error box too.
        val catatan = hasText("Kode OTP telah dikirim ke catat@toko.test", substring = true)
        // A node under an ancestor that offers a Dismiss action is the snackbar, so this wait
        // finds the success note there.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(catatan and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss))).fetchSemanticsNodes().isNotEmpty() }
        // Exactly one match means the note is not also shown in the error box.
        assertEquals(1, onAllNodes(catatan).fetchSemanticsNodes().size)
    }

    @Test
    fun theRegistrationWizardKeepsItsPlaceThroughAResize() = runComposeUiTest {
        tenantBaru()
        stub = stubAkun()
        // 800 dp wide is the width at which the app's scale is exactly 1.
        val lebar = mutableStateOf(1000)
        setContent { Box(Modifier.width(lebar.value.dp)) { ResponsiveScaleBox { Navigator(LoginMasterScreen(false)) } } }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Daftar Akun")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Daftar Akun").performClick()
        kolom("Email").performTextInput("baru@toko.test")
        lebar.value = 800
        waitForIdle()
        // No "Login Master" text means the resize did not send the wizard back to the login
        // screen.
        assertTrue(onAllNodes(hasText("Login Master")).fetchSemanticsNodes().isEmpty())
        // The email typed before the resize is still in its field.
        onNodeWithText("baru@toko.test").assertExists()
    }

    @Test
    fun masterLoginRefusesAWrongPasswordAndTheLicence() = runComposeUiTest {
        tenantBaru()
        val s = stubAkun().also { stub = it }
        runBlocking { daftarkan(s, "master@toko.test", "rahasia1") }
        setContent { Navigator(LoginMasterScreen(false)) }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Login Master")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Email").performTextInput("master@toko.test")
        onNodeWithText("Password").performTextInput("keliru")
        onNodeWithText("Masuk").performClick()
        // A wrong password must show this message instead of reaching the licence gate.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Email atau password salah.")).fetchSemanticsNodes().isNotEmpty() }
        // The field is cleared first; otherwise the new text would be added to "keliru".
        onNodeWithText("Password").performTextClearance()
        onNodeWithText("Password").performTextInput("rahasia1")
        onNodeWithText("Masuk").performClick()
        // The stand-in gives no expiry date and no signed token: the program's gate shows the expiry dialog.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Masa aktif langganan sudah habis.")).fetchSemanticsNodes().isNotEmpty() }
        // The offline fallback keeps only a salted hash of the password, which still matches it.
        val berkas = java.io.File(snr.keikopos.db.folderData(), "fallback-login.json")
        // The whole file text is the failure message, so a leak shows what was stored.
        assertFalse("rahasia1" in berkas.readText(), berkas.readText())
        val fallback = snr.keikopos.data.FallbackManager.loadFallback()!!
        // The pair checks both sides at once: the right password matches and the wrong one does
        // not.
        assertEquals(true to false, fallback.cocok("rahasia1") to fallback.cocok("keliru"))
    }
}
