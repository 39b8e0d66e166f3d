/*
 * Optional settings for a UTS call, as a UTS object; every field defaults to null.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSObject

open class InfoOptions (
    open var scope: String? = null,
    open var permission: Boolean? = null,
    open var mimetype: String? = null,
    open var action: String? = null,
    open var success: ((result: Any) -> Unit)? = null,
    open var fail: ((result: Any) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null
):UTSObject()
