/*
 * Turns a per-issue key function into the index-based form a lazy list asks for, by applying it to
 * items[index].
 */
package snr.keikopos.feature.tools

import snr.keikopos.shared.repository.JurnalChecker

data class CekJurnalItemKeyProvider(
    private val key: (JurnalChecker.JurnalIssue) -> Any?,
    private val items: List<JurnalChecker.JurnalIssue>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
