/*
 * Drives fileSelectByJs and FileActivity with a DeviceProvider playing the documents app. select
 * applies a test's options and then the three callbacks, each logging its name and JSON argument
 * to calls. pick grants storage, selects, and answers the started picker with a URI.
 * openWithThisApp sends an ACTION_VIEW intent the way another app would. Tests read calls back,
 * parsing success entries with fastjson to check the reported file.
 */
package uts.sdk.modules.lemonFilePicker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UniActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import uts.sdk.modules.DeviceProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilePickerTest {
    private val page = Robolectric.buildActivity(UniActivity::class.java).setup().get()
    private val documents = DeviceProvider.register("com.android.externalstorage.documents")
    private val calls = ArrayList<String>()

    /**
     * Callbacks are set after setup, so any callback a test set would be replaced.
     */
    private fun select(setup: InfoOptionsJSONObject.() -> Unit) {
        fileSelectByJs(InfoOptionsJSONObject().apply(setup).apply {
            success = UTSCallback { calls.add("success " + JSON.stringify(it)) }
            fail = UTSCallback { calls.add("fail " + JSON.stringify(it)) }
            complete = UTSCallback { calls.add("complete " + JSON.stringify(it)) }
        })
    }

    /**
     * The grant must come first: without it the module fails with 1001 and starts no picker, as a
     * later test checks.
     */
    private fun pick(setup: InfoOptionsJSONObject.() -> Unit, picked: Uri): Intent {
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        select(setup)
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(FILE_SELECT_REQUEST_CODE, started.requestCode)
        // Feeds the result to UniActivity.onActivityResult, which passes it to the handlers
        // registered with UTSAndroid.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        return started.intent
    }

    private fun assertFailedWith(code: String) {
        // Only the first word of each entry counts here, and every entry must carry the code.
        assertEquals(listOf("fail", "complete"), calls.map { it.substringBefore(" ") })
        assertTrue(calls.all { it.contains("\"code\":\"$code\"") })
    }

    private fun openWithThisApp(uri: Uri): FileActivity {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain")
        val resolved = page.packageManager.resolveActivity(view, 0)!!.activityInfo
        // Checks that the manifest routes the view intent to FileActivity, as the system would.
        assertEquals(FileActivity::class.java.name, resolved.name)
        return Robolectric.buildActivity(FileActivity::class.java, view.setClassName(resolved.packageName, resolved.name)).setup().get()
    }

    @Test
    fun pickCopiesTheFileIntoTheCacheAndReportsIt() {
        // The scope Download/sub becomes the document id primary:Download/sub, encoded as
        // primary%3ADownload%2Fsub in the initial URI checked below.
        val picker = pick({ mimetype = "text/plain"; scope = "Download/sub" }, documents.offer("a.tar.gz", "hello".toByteArray()))
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("text/plain", picker.type)
        assertEquals("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fsub",
            picker.getParcelableExtra<Uri>("android.provider.extra.INITIAL_URI").toString())
        assertEquals(2, calls.size)
        // complete receives the same JSON as success.
        assertEquals(calls[0].removePrefix("success "), calls[1].removePrefix("complete "))
        val result = com.alibaba.fastjson.JSON.parseObject(calls[0].removePrefix("success "))
        assertEquals("0", result.getString("code"))
        assertEquals("a.tar.gz", result.getString("fileName"))
        // Five bytes of hello. The extension is what follows the last dot, so a.tar.gz gives gz.
        assertEquals(5L, result.getLong("fileSize"))
        assertEquals("gz", result.getString("fileExt"))
        val copy = File(result.getString("filePath"))
        // The copy lies under the page's external cache.
        assertTrue(copy.path.startsWith(page.externalCacheDir!!.path))
        assertEquals("hello", copy.readText())
    }

    @Test
    fun pickWithoutTypeOrScopeTakesAnyFileAndANameWithNoDotHasNoExtension() {
        val picker = pick({}, documents.offer("README", "x".toByteArray()))
        // No mimetype means any type, and no scope means no initial URI.
        assertEquals("*/*", picker.type)
        assertFalse(picker.hasExtra("android.provider.extra.INITIAL_URI"))
        assertEquals("", com.alibaba.fastjson.JSON.parseObject(calls[0].removePrefix("success ")).getString("fileExt"))
    }

    @Test
    fun aPickedUriThatCannotBeCopiedFailsWith1002() {
        // Id 99 was never offered, so no row or file backs it and the copy fails.
        pick({}, Uri.parse("content://com.android.externalstorage.documents/document/99"))
        assertFailedWith("1002")
    }

    @Test
    fun withoutTheStoragePermissionSelectFailsWith1001() {
        select({})
        assertFailedWith("1001")
        // No picker or other activity is started.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun permissionTrueOpensTheAppsPermissionSettingsAndCallsNothing() {
        select({ permission = true })
        val settings = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.example.bajiesleep", settings.dataString)
        // Only settings opens, and no callback fires.
        assertTrue(calls.isEmpty())
    }

    @Test
    fun aFileOpenedWithThisAppIsStoredAndReadByOpenWithFile() {
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Nothing has been opened with the app yet, so this fails with 1002.
        select({ action = "openWithFile" })
        assertFailedWith("1002")
        calls.clear()

        val uri = documents.offer("report.pdf", "%PDF".toByteArray())
        val opened = openWithThisApp(uri)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("文件打开成功", shadowOf(dialog).title)
        // FileActivity stays open until 确定 is pressed. Idling runs the work the click posted,
        // which finishes it.
        assertFalse(opened.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(opened.isFinishing)

        select({ action = "openWithFile" })
        assertEquals(listOf("success", "complete"), calls.map { it.substringBefore(" ") })
        val record = com.alibaba.fastjson.JSON.parseObject(calls[0].removePrefix("success "))
        assertEquals("report.pdf", record.getString("fileName"))
        assertEquals("pdf", record.getString("fileExt"))
        // rawPath keeps the URI as opened, while filePath names a copy holding its bytes.
        assertEquals(uri.toString(), record.getString("rawPath"))
        assertEquals("%PDF", File(record.getString("filePath")).readText())
    }

    @Test
    fun anAbsentFileShowsTheFailureDialogAndStoresNothing() {
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A file URI to a file that does not exist gives the failure dialog, yet pressing 确定 still
        // finishes the activity.
        val opened = openWithThisApp(Uri.fromFile(File(page.filesDir, "absent.txt")))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("文件打开失败", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(opened.isFinishing)
        select({ action = "openWithFile" })
        // Nothing was stored, so openWithFile still fails with 1002.
        assertFailedWith("1002")
    }

    @Test
    fun theFkActionOpensFileActivity() {
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        select({ action = "fk" })
        // The fk action starts FileActivity with startActivity, not for result.
        assertEquals(FileActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }
}
