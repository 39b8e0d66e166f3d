/*
 * Failure payload with code 1001 that fileSelect's second permission callback sends to fail and
 * complete.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSJSONObject

class FileSelectDenied internal constructor() : UTSJSONObject() {
	var code: String = "1001"
	var errMsg: String = "fileselect:fail"
	var detail: String = "未授权文件读取权限"
}
