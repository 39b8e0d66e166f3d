package uts.sdk.modules.bajieSharefile

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-object form of ShareFileOptions with nullable path, fileType and UTSCallback handlers, read
 * by shareFileByJs.
 */
open class ShareFileOptionsJSONObject : UTSJSONObject() {
    open var path: String? = null;
    open var fileType: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
