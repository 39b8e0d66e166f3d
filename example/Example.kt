// The host's part, played under Robolectric: starts the UTS runtime's page activity, then calls each
// module as a page would and answers as the device would. Run it with the README's start command.
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UniActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import uts.sdk.modules.DeviceProvider
import uts.sdk.modules.bajieFile.SaveFileOptionsJSONObject
import uts.sdk.modules.bajieFile.saveFileByJs
import uts.sdk.modules.bajieSharefile.ShareFileOptionsJSONObject
import uts.sdk.modules.bajieSharefile.shareFileByJs
import uts.sdk.modules.lemonFilePicker.FileActivity
import uts.sdk.modules.lemonFilePicker.InfoOptionsJSONObject
import uts.sdk.modules.lemonFilePicker.fileSelectByJs
import java.io.File

/**
 * Plays one scene after another on the same page, so later steps see what earlier ones left: the
 * grant, the opened file and the provider rows.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Makes a callback that prints its argument as JSON under the given label, showing which of
     * success, fail and complete fired and with what.
     */
    private fun printed(name: String) = UTSCallback { println("  $name: " + JSON.stringify(it)) }

    private fun select(mimetype: String? = null, action: String? = null) {
        println("fileSelectByJs(mimetype=$mimetype, action=$action)")
        fileSelectByJs(InfoOptionsJSONObject().apply {
            this.mimetype = mimetype
            this.action = action
            success = printed("success"); fail = printed("fail"); complete = printed("complete")
        })
    }

    @Test
    fun run() {
        // setup() runs UniActivity.onCreate, which makes this page UTSAndroid's uni activity. The
        // modules reach the page through it, so this must come before any call.
        val page = Robolectric.buildActivity(UniActivity::class.java).setup().get()
        val documents = DeviceProvider.register("com.android.externalstorage.documents")

        println("1. pick a file")
        // Comes before the grant, so, as FilePickerTest checks, it reports fail and complete with
        // code 1001 and starts no picker.
        select("text/plain")
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        println("  the user allows READ_EXTERNAL_STORAGE")
        select("text/plain")
        // Takes the picker that the second select started for result. FilePickerTest expects its
        // request code to be FILE_SELECT_REQUEST_CODE.
        val picker = shadowOf(page).nextStartedActivityForResult
        println("  started: ${picker.intent} for request ${picker.requestCode}")
        val picked = documents.offer("notes.txt", "picked notes".toByteArray())
        println("  the picker answers $picked")
        // The result reaches UniActivity.onActivityResult, which passes it to each handler
        // registered with UTSAndroid.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        println("2. open a file with this app")
        // Nothing has been opened with the app yet, so this one fails with code 1002.
        select(action = "openWithFile")
        val received = documents.offer("report.pdf", "%PDF-1.4 received".toByteArray())
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(received, "application/pdf")
        val target = page.packageManager.resolveActivity(view, 0)!!.activityInfo
        println("  another app opens $received; it resolves to ${target.name}")
        // setClassName makes the intent explicit. setup() runs FileActivity.onCreate, which passes
        // the URI to transUriStart, and the result dialog follows.
        Robolectric.buildActivity(FileActivity::class.java, view.setClassName(target.packageName, target.name)).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("  dialog: ${shadowOf(dialog).title} / ${shadowOf(dialog).message}; pressing 确定")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper, which finishes FileActivity, before
        // the next select reads the stored file.
        shadowOf(Looper.getMainLooper()).idle()
        select(action = "openWithFile")

        println("3. share a file")
        val shared = File(page.filesDir, "shared.txt").apply { writeText("shared content") }
        shareFileByJs(ShareFileOptionsJSONObject().apply { path = shared.path; fileType = "text/plain" })
        val chooser = shadowOf(page).nextStartedActivityForResult
        // The chooser wraps the ACTION_SEND intent, whose stream is a content URI under the app's
        // provider authority.
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        println("  started: ${chooser.intent} titled ${chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE)} for request ${chooser.requestCode}")
        println("  around: $send")
        println("  the receiving app reads $stream: " + page.contentResolver.openInputStream(stream)!!.reader().readText())

        println("4. save a file to Downloads")
        val downloads = DeviceProvider.register(MediaStore.AUTHORITY)
        // The second path has no file, so it fails with 文件不存在 and inserts no row.
        for (path in listOf(shared.path, File(page.filesDir, "absent.txt").path)) {
            println("saveFileByJs(path=$path)")
            saveFileByJs(SaveFileOptionsJSONObject().apply { this.path = path; success = printed("success"); fail = printed("fail"); complete = printed("complete") })
        }
        // Only the first save left a row, and its bytes are in the file that save wrote through
        // openFile.
        for ((id, row) in downloads.rows) println("  MediaStore Downloads: $row holds: " + String(downloads.bytes(id)))
    }
}
