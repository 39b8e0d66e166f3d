/*
 * Failure payload with code 1002 that fileSelectStart sends when the resolved file path does not
 * exist.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSJSONObject

class FileSelectStartNotFound internal constructor() : UTSJSONObject() {
	var code: String = "1002"
	var errMsg: String = "fileselect:fail"
	var detail: String = "文件不存在"
}
