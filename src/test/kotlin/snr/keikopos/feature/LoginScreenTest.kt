/*
 * Drives the login screen inside a Voyager Navigator with the Compose UI test harness. The tests
 * cover listing the local users, refusing a wrong password, opening the main window on the right
 * password while keeping the user for remember-me, and logging a remembered user back in with no
 * input. Each test first sets up a new tenant and its users with tenantBaru and isiKasir, then
 * composes LoginScreen and waits on visible text. The main window counts as open once a node
 * described "Keluar" appears.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.Test
import kotlin.test.assertEquals
import snr.keikopos.data.SessionManager
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class LoginScreenTest {

    /**
     * Polls for up to 30 seconds. The "Keluar" content description only exists once the main
     * window has replaced the login screen.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.tungguJendelaUtama() =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Keluar")).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits until at least one node has exactly this text, so the test does not race the screen's
     * asynchronous loading.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.tunggu(teks: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsTheLocalUsersAndRefusesAWrongPassword() = runComposeUiTest {
        tenantBaru()
        // Two users are added so the user list has more than one entry to pick from.
        isiKasir("kasir1" to "rahasia", "kasir2" to "lain")
        setContent { Navigator(LoginScreen("uid-uji")) }
        tunggu("Login Kasir")
        onNodeWithText("User").performClick()
        // Waiting for the second user confirms the user list has loaded before kasir1 is chosen.
        tunggu("kasir2")
        onNodeWithText("kasir1").performClick()
        onNodeWithText("Password").performTextInput("salah")
        onNodeWithText("Masuk").performClick()
        // With the wrong password the login screen stays in place and shows this message.
        tunggu("User atau password salah.")
    }

    @Test
    fun theRightPasswordOpensTheMainWindowAndRemembersTheUser() = runComposeUiTest {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        setContent { Navigator(LoginScreen("uid-uji")) }
        tunggu("Login Kasir")
        // One active user is preselected.
        onNodeWithText("Password").performTextInput("rahasia")
        onNodeWithText("Ingat Saya").performClick()
        onNodeWithText("Masuk").performClick()
        tungguJendelaUtama()
        val sm = SessionManager.getInstance()
        assertEquals("kasir1", sm.userName)
        // The remembered name is kept only because "Ingat Saya" was ticked before signing in.
        assertEquals("kasir1", sm.getRememberedUserName())
    }

    @Test
    fun rememberMeLogsTheUserInAgainOnTheNextStart() = runComposeUiTest {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        // The session as the previous run left it: remember-me on, credentials kept.
        SessionManager.getInstance().simpanLoginKasir(
            snr.keikopos.db.entities.UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = true
        )
        // No uid is passed here. Reaching the main window without typing anything shows that the
        // saved session alone logs kasir1 in.
        setContent { Navigator(LoginScreen()) }
        tungguJendelaUtama()
    }
}
