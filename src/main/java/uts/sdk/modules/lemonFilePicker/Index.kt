/*
 * Android file picking: fileSelect asks for the read-storage permission and then either returns a
 * record saved earlier, starts FileActivity, or runs fileSelectStart, which opens the system
 * content picker. transUriStart handles a URI received from another app and stores its record in
 * the "filePickerReceive" preferences under "receiveFromOtherApp", which the openWithFile action
 * later reads back. Both paths pass the URI to getRealPathFromURI, which copies content and
 * document URIs into a timestamped folder under the external cache via saveFileFromUri and returns
 * the copy's path. Results are UTSJSONObject records passed to success or fail and then to
 * complete. fileSelectByJs adapts a JSON options object into InfoOptions.
 */
package uts.sdk.modules.lemonFilePicker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.FileUtils
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import com.alibaba.fastjson.JSONObject
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.plus
import io.dcloud.uts.replaceAll
import io.dcloud.uts.substring
import io.dcloud.uts.utsArrayOf
import java.io.File
import java.io.FileOutputStream

/**
 * Request code that tags the picker launch, so the result listener in fileSelectStart acts only on
 * its own result.
 */
val FILE_SELECT_REQUEST_CODE = 110


//文件选取组件
fun fileSelect(options:InfoOptions){
	var permissions : UTSArray<String> = utsArrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
	//用户开启了主动解决权限问题
	//需要根据业务让用户手动启动权限活动来解决权限授权问题
	if(options.permission==true) {
		// With permission set to true, this only opens the system permission screen and returns
		// without calling any callback.
		UTSAndroid.gotoSystemPermissionActivity(UTSAndroid.getUniActivity()!!, permissions)
		return
	}
	// The first callback receives allRight; the second is the one that sends FileSelectDenied.
	UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!,
		permissions,
		{ allRight:Boolean, grantedList:UTSArray<String> ->
			if(allRight){
				// The stored record is read but not cleared, so repeated openWithFile calls return
				// the same file until transUriStart overwrites it.
				if(options.action!=null && options.action=="openWithFile"){
					var receiveInfo=UTSAndroid.getUniActivity()?.getSharedPreferences("filePickerReceive",Context.MODE_PRIVATE)
					var receiveFromOtherApp=receiveInfo?.getString("receiveFromOtherApp","")
					// The empty default covers a missing key, which leads to FileSelectNotFound.
					if(receiveFromOtherApp!=null && receiveFromOtherApp!=""){
						if(options.success!=null){options.success!!(JSONObject.parse(receiveFromOtherApp))}
						if(options.complete!=null){options.complete!!(JSONObject.parse(receiveFromOtherApp))}
					}else{
						var failInfo : UTSJSONObject = FileSelectNotFound()
						if(options.fail!=null){options.fail!!(failInfo)}
						if(options.complete!=null){options.complete!!(failInfo)}
					}
				}else if(options.action=="fk"){
					// The "fk" action only starts FileActivity; no callback is called.
					var intent = Intent(UTSAndroid.getUniActivity(), FileActivity::class.java)
					UTSAndroid.getUniActivity()?.startActivity(intent)
				}else{
					// Any other action, including null, opens the picker.
					fileSelectStart(options)
				}
			}else{
				var failInfo : UTSJSONObject = FileSelectUnauthorized()
				if(options.fail!=null){
					options.fail!!(failInfo)
				}
				if(options.complete!=null){options.complete!!(failInfo)}
			}
		},
		{ denied:Boolean, grantedList:UTSArray<String> ->
			var failInfo : UTSJSONObject = FileSelectDenied()
			if(options.fail!=null){
				options.fail!!(failInfo)
			}
			if(options.complete!=null){options.complete!!(failInfo)}
		}
	)
}



//当为继续来自其他程序的打开活动时执行
fun transUriStart(context : Context, myUri:Uri?){
	// The context must be a FileActivity; any other context throws ClassCastException here.
	var myActivity=context as FileActivity
	if(myUri!=null){
		// getRealPathFromURI returns "" for unsupported URIs or a failed copy; File("") does not
		// exist, so those cases reach the failure dialog.
		var file : File = File(getRealPathFromURI(context, myUri))
		if(file.exists()){
			var myfilePath = file.toString()
			var myfileName = file.getName()
			var myfileSize = file.length()
			// The extension is taken after the last dot: "report.tar.gz" has its dot at index 10,
			// giving "gz"; a name with no dot gives "".
			var myindex = myfileName.lastIndexOf(".")
			
			var myfileExt = ""
			if (myindex != -1) {
				myfileExt = myfileName.substring(myindex + 1) //文件扩展名
			}
			
			// Unlike fileSelectStart's record, this one also keeps rawPath, the received URI as a
			// string; fileSize is the Long from File.length().
			var jsonData :UTSJSONObject = UTSJSONObject(Map<String, Any?>(utsArrayOf(
				utsArrayOf("code", "0"),
				utsArrayOf("filePath", myfilePath),
				utsArrayOf("fileName", myfileName),
				utsArrayOf("fileSize", myfileSize),
				utsArrayOf("fileExt", myfileExt),
				utsArrayOf("rawPath", myUri.toString()),
				utsArrayOf("errMsg", "fileselect:ok"),
				utsArrayOf("detail", "文件读取成功")
			)))
			//将文件信息储存到系统
			var receiveInfo=context.getSharedPreferences("filePickerReceive",Context.MODE_PRIVATE)
			var receiveInfoEditor=receiveInfo.edit()
			// Each received file overwrites the previous record, so only the latest one is kept.
			receiveInfoEditor.putString("receiveFromOtherApp",JSON.stringify(jsonData))
			receiveInfoEditor.apply()
			
			// The activity stays open until the user confirms the dialog, whose button calls
			// finish.
			AlertDialog.Builder(myActivity)
				.setTitle("文件打开成功")
				.setMessage("["+myfileName+"]"+"已保存到应用中")
				.setPositiveButton("确定", DialogListener( 
					{
						myActivity.finish()
					}
				))
				.show()
		}else{
			var jsonData : UTSJSONObject = object : UTSJSONObject() {
				var code = "1002"
				var errMsg = "fileselect:fail"
				var detail = "文件不存在"
			}
			AlertDialog.Builder(myActivity)
				.setTitle("文件打开失败")
				.setMessage("文件不存在")
				.setPositiveButton("确定", DialogListener( 
					{
						myActivity.finish()
					}
				))
				.show()
			// The failure record is only logged, not stored, so openWithFile still sees any
			// earlier record.
			console.log(jsonData)
		}
	}else{
		var jsonData : UTSJSONObject = object : UTSJSONObject() {
			var code = "1005"
			var errMsg = "fileselect:fail"
			var detail = "文件选取出错:myUri为null"
		}
		AlertDialog.Builder(myActivity)
			.setTitle("文件打开失败")
			.setMessage("文件不存在")
			.setPositiveButton("确定", DialogListener( 
				{
					myActivity.finish()
				}
			))
			.show()
		// A null URI shows the same "file not found" message, though the logged code is 1005.
		console.log(jsonData)
	}
}


fun fileSelectStart(options:InfoOptions){//开始文件选取
	
	// The app context resolves and copies the file, while the uni activity launches the picker.
	var myContext=UTSAndroid.getAppContext()
	if(myContext!=null){
		var intent = Intent(Intent.ACTION_GET_CONTENT)
		//处理目录，只能是primary
		if(options.scope!=null){
			// scope is a path on primary storage with slashes escaped; for example,
			// "Download/docs" becomes ".../primary%3ADownload%2Fdocs".
			var myuri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + options.scope?.replaceAll("/","%2F"))
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,myuri)
		}
		// Without a mimetype, the picker allows every type.
		intent.setType(options.mimetype ?: "*/*")
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		UTSAndroid.getUniActivity()?.startActivityForResult(intent, FILE_SELECT_REQUEST_CODE)
		UTSAndroid.onAppActivityResult({ requestCode:Int, resultCode:Int, resultIntent:Intent? ->
			UTSAndroid.offAppActivityResult(null)
			// A cancelled pick, another request code, a null intent or a null URI ends here with
			// no callback at all.
			if (requestCode == FILE_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
				if(resultIntent != null){
					var myuri = resultIntent.getData()
					if(myuri!=null){
						var file : File = File(getRealPathFromURI(myContext, myuri))
						if(file.exists()){
							var myfilePath = file.toString()
							var myfileName = file.getName()
							var myfileSize = file.length()
							var myindex = myfileName.lastIndexOf(".") 
							
							var myfileExt = ""
							if (myindex != -1) {
								myfileExt = myfileName.substring(myindex + 1) //文件扩展名
							}
							
							var jsonData :UTSJSONObject = UTSJSONObject(Map<String, Any?>(utsArrayOf(
								utsArrayOf("code", "0"),
								utsArrayOf("filePath", myfilePath),
								utsArrayOf("fileName", myfileName),
								utsArrayOf("fileSize", myfileSize),
								utsArrayOf("fileExt", myfileExt),
								utsArrayOf("errMsg", "fileselect:ok"),
								utsArrayOf("detail", "文件读取成功")
							)))
							if(options.success!=null){options.success!!(jsonData)}
							if(options.complete!=null){options.complete!!(jsonData)}
						}else{
							// A failed copy also lands here, because it yields the path "".
							var jsonData : UTSJSONObject = FileSelectStartNotFound()
							if(options.fail!=null){options.fail!!(jsonData)}
							if(options.complete!=null){options.complete!!(jsonData)}
						}
					}
				}
			}
		})
	}else{
		// A null app context fails at once with code 1005, and the picker is never opened.
		var jsonData : UTSJSONObject = object : UTSJSONObject() {
			var code = "1005"
			var errMsg = "fileselect:fail"
			var detail = "文件选取出错:context为null"
		}
		if(options.fail!=null){options.fail!!(jsonData)}
		if(options.complete!=null){options.complete!!(jsonData)}
	}
}







// 将url转换为文件绝对地址
fun getRealPathFromURI(context : Context,uri: Uri): String {
	// Document URIs from the three known providers are copied; other document authorities fall
	// through to return "".
	if (DocumentsContract.isDocumentUri(context, uri)) {
		// 如果是document类型的 uri, 则复制到缓存目录
		if (isExternalStorageDocument(uri)) {
			// 外部存储文件点
			console.log("isExternalStorageDocument")
			return saveFileFromUri(context,uri)
		} else if (isDownloadsDocument(uri)) {
			// 下载文件点
			console.log("isDownloadsDocument")
			return saveFileFromUri(context,uri)
		} else if (isMediaDocument(uri)) {
			// 媒体文件点
			console.log("isMediaDocument")
			return saveFileFromUri(context,uri)
		}
	} else if ("content" == uri.scheme) {
		// 如果是 content 类型的 Uri
		console.log("content")
		// Plain content URIs are copied to the cache the same way.
		return saveFileFromUri(context,uri)
	} else if ("file" == uri.scheme) {
		// 如果是 file 类型的 Uri, 直接获取文件路径
		console.log("file")
		// File URIs use their own path and are not copied.
		return uri.path!!
	}
	// "" tells callers the URI could not be resolved.
	return ""
}

fun isExternalStorageDocument(uri: Uri) : Boolean{
	return "com.android.externalstorage.documents" == uri.authority
}

fun isDownloadsDocument(uri : Uri):Boolean {
	return "com.android.providers.downloads.documents" == uri.authority
}

fun isMediaDocument( uri : Uri) :Boolean{
	return "com.android.providers.media.documents" == uri.authority
}

fun getFileName(context : Context, uri : Uri): String {
    val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
    // Only the display name column is requested.
    val cursor = context.getContentResolver().query(uri, projection, null, null, null);
	if (cursor != null) {
		try {
			if (cursor.moveToFirst()) {
				// Returning inside try still runs finally, so the cursor is closed on every path.
				return cursor.getString(cursor.getColumnIndex(projection[0]))
			}
		} catch (e:Throwable) {
			console.log(e)
		}finally{
			cursor.close()
		}
    }
    // Reached when there is no cursor, no row, or an exception.
    return ""
}

/**
 * Copies the URI's content to externalCacheDir/<millis>/<display name> and returns the absolute
 * path, or "" on any failure.
 */
fun saveFileFromUri(context: Context, uri : Uri): String {
    // 获取ContentResolver
    val contentResolver = context.getContentResolver()
    
    // 使用ContentResolver来查询Uri的信息
	val cursor = contentResolver.query(uri, null, null, null, null)
    
    // 确保cursor非空且有数据
    if (cursor != null && cursor.use { it.moveToFirst() }) {
        // 获取文件名
        val fileName = getFileName(context, uri)
        
        // The first query only checks that a row exists; use closes that cursor before the copy.
        try {
			val inputStream = contentResolver.openInputStream(uri)
			// A null stream skips the copy, and the function returns "".
			if(inputStream!=null) inputStream.use {
				// 在外部缓存目录下创建文件
				var rootDir = File(context.externalCacheDir?.absolutePath + "/" + System.currentTimeMillis())
				// The per-call millisecond folder keeps copies of files with the same name apart.
				if (!rootDir.exists()) { //创建目录
					rootDir.mkdir()
				}
				// 只取文件名本身，防止写到目录之外
				val outputFile =  File(rootDir.getPath(), File(fileName).name)
				// 创建一个输出流来写入数据
				// android.os.FileUtils.copy needs API level 29 or higher.
				FileOutputStream(outputFile).use { outputStream -> FileUtils.copy(inputStream, outputStream) }
				// 返回文件的绝对路径
				return outputFile.absolutePath
			}
        } catch (e:Throwable) {
				// Any failure in opening, creating or copying is logged, and the function returns
				// "".
				console.log(e)
        }
    }
    
    // 如果saveFileFromUri失败，返回空字符串
    return ""
}



/**
 * Each JS callback is wrapped in a lambda that checks for null at call time, so missing callbacks
 * are skipped.
 */
fun fileSelectByJs(options:InfoOptionsJSONObject){
	fileSelect(InfoOptions(
		options.scope,
		options.permission,
		options.mimetype,
		options.action,
		{ res:Any -> if(options.success!=null){options.success!!.invoke(res)} },
		{ res:Any -> if(options.fail!=null){options.fail!!.invoke(res)} },
		{ res:Any -> if(options.complete!=null){options.complete!!.invoke(res)} }
	))
}
