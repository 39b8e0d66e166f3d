package uts.sdk.modules.lemonFilePicker

import android.app.Activity
import android.os.Bundle

/**
 * Started when another app opens a file with this app; hands the file's URI to transUriStart.
 */
open class FileActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, so a recreated activity hands on the same URI again.
        transUriStart(this, this.intent.data)
    }
}
