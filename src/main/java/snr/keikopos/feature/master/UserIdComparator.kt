/*
 * Orders users by user id ignoring letter case, so "abc" and "ABC" compare equal.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.UsersModel

internal class UserIdComparator : Comparator<UsersModel> {
    override fun compare(a: UsersModel, b: UsersModel): Int = compareValues(a.userId.lowercase(), b.userId.lowercase())
}
