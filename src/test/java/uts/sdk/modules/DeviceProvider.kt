/*
 * Answers content calls for one authority per instance, as another app's provider would. insert
 * adds a numbered row, and query gives back only that row's display name. openFile opens the file
 * named by the URI's last segment, so bytes a caller writes there are what bytes() later returns.
 * offer pairs an insert with a file write to publish a document.
 */
package uts.sdk.modules

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's part for the tests and the example: another app's provider (a documents app, or
 * MediaStore) that keeps each row's values and its bytes in a file.
 */
class DeviceProvider : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()
    private var lastId = 0L
    private lateinit var authority: String
    /**
     * Lazy, because context is only set once the provider is attached. hashCode keeps two
     * registered instances from sharing files.
     */
    private val dir by lazy { File(context!!.cacheDir, "provider" + hashCode()).apply { mkdirs() } }

    companion object {
        /**
         * Sets the authority after Robolectric attaches the instance. offer needs it, so call
         * offer only on instances made here.
         */
        fun register(authority: String): DeviceProvider =
            Robolectric.setupContentProvider(DeviceProvider::class.java, authority).also { it.authority = authority }
    }

    /** A document that the other app offers. */
    fun offer(name: String, bytes: ByteArray): Uri {
        val uri = insert(Uri.parse("content://$authority/document"), ContentValues().apply { put(OpenableColumns.DISPLAY_NAME, name) })
        File(dir, uri.lastPathSegment!!).writeBytes(bytes)
        return uri
    }

    fun bytes(id: Long): ByteArray = File(dir, id.toString()).readBytes()

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids count from 1. The returned URI ends with the new id, which openFile and bytes() use
        // as the file name.
        rows[++lastId] = ContentValues(values)
        return ContentUris.withAppendedId(uri, lastId)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME))
        rows[ContentUris.parseId(uri)]?.let { cursor.addRow(arrayOf(it.getAsString(OpenableColumns.DISPLAY_NAME))) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun onCreate(): Boolean = true
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
