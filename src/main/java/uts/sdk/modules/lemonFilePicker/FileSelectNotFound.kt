/*
 * Failure payload with code 1002 sent when action openWithFile finds no stored record.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSJSONObject

class FileSelectNotFound internal constructor() : UTSJSONObject() {
	var code: String = "1002"
	var errMsg: String = "fileselect:fail"
	var detail: String = "文件不存在"
}
