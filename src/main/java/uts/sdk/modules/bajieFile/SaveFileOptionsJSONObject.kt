/*
 * JSON-object form of the save options, holding path and UTSCallback handlers that saveFileByJs
 * forwards.
 */
package uts.sdk.modules.bajieFile

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SaveFileOptionsJSONObject : UTSJSONObject() {
    /**
     * 文件的本地临时路径 (本地路径)
     */
    lateinit open var path: String;
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
