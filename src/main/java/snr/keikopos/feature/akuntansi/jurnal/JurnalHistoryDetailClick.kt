/*
 * Wraps a head as a no-argument click callback that passes the head's id to onDetailRequest.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.JurnalHeadEntity

@Suppress("UNCHECKED_CAST")
internal class JurnalHistoryDetailClick(
    private val onDetailRequest: (String) -> Unit,
    private val head: JurnalHeadEntity,
) : () -> Unit {
    override fun invoke() {
        onDetailRequest(head.id)
    }
}
