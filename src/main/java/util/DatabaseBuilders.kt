package util

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import java.security.MessageDigest

/** A Room builder for the database class at name, on the application context. */
fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> =
    Room.databaseBuilder(context.applicationContext, klass, name)

/** The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits. */
fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
