/*
 * Holds the path and callbacks for saveFile. The constructor copies every argument into an open
 * mutable property, with path required and each callback optional.
 */
package uts.sdk.modules.bajieFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SaveFileOptions(path: String, success: ((res: Any) -> Unit)? = null, fail: ((res: Any) -> Unit)? = null, complete: ((res: Any) -> Unit)? = null) : UTSObject() {
    /**
     * 文件的本地临时路径 (本地路径)
     */
    @JsonNotNull
    lateinit open var path: String
    /**
     * saveFile calls success or fail, then complete with the same value.
     */
    open var success: ((res: Any) -> Unit)? = null
    open var fail: ((res: Any) -> Unit)? = null
    open var complete: ((res: Any) -> Unit)? = null
    /**
     * Because init assigns path, the lateinit path is always set once construction ends.
     */
    init {
        this.path = path
        this.success = success
        this.fail = fail
        this.complete = complete
    }
}
