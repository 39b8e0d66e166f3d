/*
 * Runs saveFileByJs against a DeviceProvider registered as MediaStore. For each case it checks the
 * order and arguments of the callbacks recorded in calls, and the rows left in the provider. The
 * cases are a good copy, a missing file, a path that is a folder, and a forced SDK level of 28.
 */
package uts.sdk.modules.bajieFile

import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UniActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import uts.sdk.modules.DeviceProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveFileTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own page, provider and
     * empty calls.
     */
    private val page = Robolectric.buildActivity(UniActivity::class.java).setup().get()
    private val mediaStore = DeviceProvider.register(MediaStore.AUTHORITY)
    private val calls = ArrayList<Pair<String, Any?>>()

    private fun save(path: String) {
        saveFileByJs(SaveFileOptionsJSONObject().apply {
            this.path = path
            success = UTSCallback { calls.add("success" to it) }
            fail = UTSCallback { calls.add("fail" to it) }
            complete = UTSCallback { calls.add("complete" to it) }
        })
    }

    @Test
    fun saveCopiesTheFileIntoDownloadsThroughMediaStore() {
        val file = File(page.filesDir, "report.pdf").apply { writeText("%PDF-1.4") }
        save(file.path)
        assertEquals(listOf("success" to "", "complete" to ""), calls)
        val (id, row) = mediaStore.rows.entries.single()
        assertEquals("report.pdf", row.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals("Download/示例报告", row.getAsString(MediaStore.Downloads.RELATIVE_PATH))
        assertEquals("%PDF-1.4", String(mediaStore.bytes(id)))
    }

    @Test
    fun aMissingFileFails() {
        save(File(page.filesDir, "absent.pdf").path)
        assertEquals(listOf("fail" to "文件不存在", "complete" to "文件不存在"), calls)
        assertTrue(mediaStore.rows.isEmpty())
    }

    @Test
    fun aFailedCopyRemovesTheEntryItInsertedAndFails() {
        // A row is inserted before the copy fails, and it must be gone afterwards.
        save(page.filesDir.path) // a folder exists but cannot be read as a file
        assertFailedAndCompleted()
        assertTrue(mediaStore.rows.isEmpty())
    }

    @Test
    fun belowApi29AFailedCopyIntoDownloadsFails() {
        val file = File(page.filesDir, "report.pdf").apply { writeText("%PDF-1.4") }
        // Makes report.pdf a folder at the target path below Downloads, so writing the file there
        // fails.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "示例报告/report.pdf").mkdirs()
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            save(file.path)
        } finally {
            // Restored in finally, so later tests see the real level even if save throws.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertFailedAndCompleted()
    }

    private fun assertFailedAndCompleted() {
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        // fail and complete must receive the same Throwable instance.
        assertTrue(calls[0].second is Throwable && calls[1].second === calls[0].second)
    }
}
