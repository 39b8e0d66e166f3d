/*
 * Carries the same optional fields as InfoOptions on a UTSJSONObject, all defaulting to null, but
 * holds callbacks as UTSCallback values instead of Kotlin function types.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InfoOptionsJSONObject : UTSJSONObject(){
    open var scope: String? = null
    open var permission: Boolean? = null
    open var mimetype: String? = null
    open var action: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
