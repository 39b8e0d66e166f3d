/*
 * Failure payload with code 1001 sent when the permission callback reports allRight as false.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSJSONObject

class FileSelectUnauthorized internal constructor() : UTSJSONObject() {
	var code: String = "1001"
	var errMsg: String = "fileselect:fail"
	var detail: String = "未授权文件读取权限"
}
