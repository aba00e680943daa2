/*
 * Computes one of three values chosen by kind: the count of TaskTrack rows whose path equals
 * value, the count of SplitterTask rows whose source equals value, or a string built from value
 * and p1.
 */
package app.dispatch2

import db.SqliteDatabase
import text.Strings
import strings.StringHelpers

class CountQuery(
    @JvmField val value: String?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val statement = (p1 as SqliteDatabase).prepare("SELECT COUNT(*) FROM TaskTrack WHERE path = ?")
            try {
                // Kind 0 needs a non-null value; the statement is closed in finally even if
                // binding or stepping throws.
                statement.bindText(1, value!!)
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }
        1 -> {
            val statement = (p1 as SqliteDatabase).prepare("SELECT COUNT(*) FROM SplitterTask WHERE source = ?")
            try {
                if (value == null) statement.bindNull(1) else statement.bindText(1, value)
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }
        else -> {
            val s = p1 as String
            // A blank p1 yields the longer of value and p1 (p1 on a tie); otherwise value and p1
            // are concatenated in that order.
            if (StringHelpers.isBlank(s)) {
                if (s.length < value!!.length) value else s
            } else Strings.concat(value, s)
        }
    }
}
