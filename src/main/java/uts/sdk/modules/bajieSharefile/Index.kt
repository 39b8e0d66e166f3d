/*
 * Shares a local file through the Android share chooser. shareFile resolves options.path to an
 * absolute file, exposes it as a FileProvider content URI, and launches an ACTION_SEND chooser.
 * shareFileByJs wraps the JSON options and callbacks into ShareFileOptions first.
 */
package uts.sdk.modules.bajieSharefile

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import java.io.File

/**
 * The chooser is started with this code, and the result listener compares incoming codes against
 * it.
 */
val SHARE_FILE_REQUEST_CODE = 120

fun shareFile(options: ShareFileOptions) {
    // 本地文件路径
	val file = File(UTSAndroid.convert2AbsFullPath(options.path!!))
	// 创建文件的 Uri
	val fileUri: Uri = FileProvider.getUriForFile(
		UTSAndroid.getAppContext()!!,
        "com.example.bajiesleep.provider",
        file
	)
	// 创建共享 Intent
    val shareIntent = Intent(Intent.ACTION_SEND)
	shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
    shareIntent.type = options.fileType
	// Without this flag, the receiving app could not read the content URI.
	shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

	// 启动共享操作
    	val chooserIntent = Intent.createChooser(shareIntent, "分享到")
	// 启动分享选项
	UTSAndroid.getUniActivity()!!.startActivityForResult(chooserIntent, SHARE_FILE_REQUEST_CODE);
	UTSAndroid.onAppActivityResult(fun (code: Int, resultCode: Int, intentData: Intent?){
		// The listener is unregistered on the first result it receives.
		UTSAndroid.offAppActivityResult(null)
		if (code == SHARE_FILE_REQUEST_CODE) {
		}
		
	});
}

// 分享文件
fun shareFileByJs(options: ShareFileOptionsJSONObject) {
	shareFile(ShareFileOptions(options.path, options.fileType, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) }))
}
