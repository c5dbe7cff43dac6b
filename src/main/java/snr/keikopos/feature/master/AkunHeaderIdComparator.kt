/*
 * Orders AkunHeaderEntity values by ascending id.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.AkunHeaderEntity

private class AkunHeaderIdComparator : Comparator<AkunHeaderEntity> {
    override fun compare(a: AkunHeaderEntity, b: AkunHeaderEntity): Int {
        // compareValues gives a negative result when a.id is smaller, e.g. ids 3 and 7.
        return compareValues(a.id, b.id)
    }
}
