/*
 * Hosts DeviceScreen as a Voyager screen inside ResponsiveScaleBox and CommonGradientBackground.
 * Back pops this screen off the navigator, and opening a ticket pushes a new
 * ServiceTicketFullScreenBinding on top.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class DeviceFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground(){
                DeviceScreen(onBack = { navigator.pop() }, onOpenTicket = { navigator.push(snr.keikopos.feature.transaksi.service_ticket.ServiceTicketFullScreenBinding()) })
            }
        }
    }
}
