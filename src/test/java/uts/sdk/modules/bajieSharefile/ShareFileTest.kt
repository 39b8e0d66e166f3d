/*
 * Shares a PDF from the page's files folder. It checks that a chooser titled 分享到 is started for
 * SHARE_FILE_REQUEST_CODE around an ACTION_SEND of that type, whose stream reads back the file's
 * text.
 */
package uts.sdk.modules.bajieSharefile

import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UniActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareFileTest {
    @Test
    fun shareOffersTheFileThroughAChooserAndTheReceiverCanReadIt() {
        val page = Robolectric.buildActivity(UniActivity::class.java).setup().get()
        val file = File(page.filesDir, "report.pdf").apply { writeText("%PDF-1.4") }
        shareFileByJs(ShareFileOptionsJSONObject().apply { path = file.path; fileType = "application/pdf" })

        // Started for result, so it is taken from the for-result queue.
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(SHARE_FILE_REQUEST_CODE, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        assertEquals("分享到", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // Without this grant the receiving app could not open the stream URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.bajiesleep.provider", stream.authority)
        // Reading through the content resolver, as a receiver would, must give the file's text.
        assertEquals("%PDF-1.4", page.contentResolver.openInputStream(stream)!!.reader().readText())
    }
}
