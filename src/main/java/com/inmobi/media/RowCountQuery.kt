/*
 * Returns the first cell of a SQL query as an Int, or 0 when the database is null or SQLite fails.
 */
package com.inmobi.media

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException

class RowCountQuery(private val holder: DatabaseHolder, private val query: String) {
    fun count(): Int {
        var count = 0
        val database = holder.database ?: return 0
        try {
            count = DatabaseUtils.longForQuery(database, query, null).toInt()
        } catch (e: SQLiteException) {
            e.message
        }
        return count
    }
}
