/*
 * Holds the share path, MIME type and callbacks, all defaulting to null. init copies each
 * constructor argument into its open property, and shareFile reads path and fileType.
 */
package uts.sdk.modules.bajieSharefile

import io.dcloud.uts.UTSObject

open class ShareFileOptions(path: String? = null, fileType: String? = null, success: ((res: Any) -> Unit)? = null, fail: ((res: Any) -> Unit)? = null, complete: ((res: Any) -> Unit)? = null) : UTSObject() {
    open var path: String? = null
    open var fileType: String? = null
    open var success: ((res: Any) -> Unit)? = null
    open var fail: ((res: Any) -> Unit)? = null
    open var complete: ((res: Any) -> Unit)? = null
    init {
        this.path = path
        this.fileType = fileType
        this.success = success
        this.fail = fail
        this.complete = complete
    }
}
