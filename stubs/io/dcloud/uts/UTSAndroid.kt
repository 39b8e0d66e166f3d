// Stand-in for the UTS runtime's Android bridge (io.dcloud.uts), which no registry serves: only
// what the modules call, written from those calls, and the runtime's page activity.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import java.io.File

typealias ActivityResultHandler = (requestCode: Int, resultCode: Int, data: Intent?) -> Unit

object UTSAndroid {
    internal var uniActivity: Activity? = null
    private val resultHandlers = ArrayList<ActivityResultHandler>()

    fun getUniActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = uniActivity?.applicationContext

    /** Answers from the activity's current grants. */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        granted: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        denied: (doNotAskAgain: Boolean, deniedList: UTSArray<String>) -> Unit
    ) {
        val grantedList = UTSArray<String>()
        val deniedList = UTSArray<String>()
        for (permission in permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) grantedList.add(permission)
            else deniedList.add(permission)
        }
        // This stub never prompts. With no grant it always reports doNotAskAgain as true, where
        // the runtime asks the user and reports that only for a lasting refusal.
        if (grantedList.isEmpty()) denied(true, deniedList) else granted(deniedList.isEmpty(), grantedList)
    }

    fun gotoSystemPermissionActivity(activity: Activity, permissions: UTSArray<String>) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    fun onAppActivityResult(handler: ActivityResultHandler) {
        resultHandlers.add(handler)
    }

    /** A null handler removes all of them. */
    fun offAppActivityResult(handler: ActivityResultHandler?) {
        if (handler == null) resultHandlers.clear() else resultHandlers.remove(handler)
    }

    internal fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (handler in ArrayList(resultHandlers)) handler(requestCode, resultCode, data)
    }

    fun convert2AbsFullPath(path: String): String = when {
        path.startsWith("/") -> path
        path.startsWith("file://") -> Uri.parse(path).path!!
        else -> File(getAppContext()!!.filesDir, path).absolutePath
    }
}

/** The runtime's page activity: once created, it is the uni activity, and it hands on each activity result. */
open class UniActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.uniActivity = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }
}
