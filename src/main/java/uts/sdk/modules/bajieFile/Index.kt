/*
 * Copies a local file into a "示例报告" subfolder of the shared Downloads directory and reports the
 * outcome through the option callbacks. saveFile turns the path into a File, checks that it
 * exists, then picks a route. Below Android Q on a non-Harmony device it creates the folder with
 * createSleepReportFolder and copies into it with copyFileToFolder. Otherwise
 * saveFileToCustomFolder inserts a MediaStore Downloads entry and streams the bytes into it. Each
 * outcome calls either success or fail, followed by complete.
 */
package uts.sdk.modules.bajieFile

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.console
import java.io.File

// 将文件另存为到本地
fun saveFile(options: SaveFileOptions){
     try {
            val inputPath = java.net.URI.create(options.path).getPath()
            val file = File(inputPath)
            if (!file.exists()) {
                options.fail?.invoke("文件不存在")
                options.complete?.invoke("文件不存在")
                return
            }
            val contentResolver = UTSAndroid.getAppContext()?.contentResolver
            // This is null when there is no app context or the resolver reports no type, and it is
            // only used on the MediaStore route.
            val fileType = contentResolver?.getType(Uri.fromFile(file))
            console.log(Build.VERSION.SDK_INT,isHarmonyOs()," at uni_modules/bajie-file/utssdk/app-android/index.uts:89")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isHarmonyOs() ) {
                val destFolder = createSleepReportFolder()
                if (destFolder == null) {
                    options.fail?.invoke("目标文件夹不存在")
                    options.complete?.invoke("目标文件夹不存在")
                    return
                } else {
                    // copyFileToFolder returns null on failure, which is thrown to the catch below.
                    if (copyFileToFolder(file, destFolder) == null) {
                        throw UTSError("文件保存失败")
                    }
                }
            }else{
                // The folder name must match the folderName in createSleepReportFolder so both
                // routes write to the same Downloads subfolder.
                saveFileToCustomFolder(contentResolver, file, "示例报告", fileType)
            }
            // success and complete receive an empty string.
            options.success?.invoke("")
            options.complete?.invoke("")
        } catch (err: Throwable) {
            console.log(err," at uni_modules/bajie-file/utssdk/app-android/index.uts:104")
            // Here the Throwable itself is passed, whereas the missing-file path passes a String.
            options.fail?.invoke(err)
            options.complete?.invoke(err)
        }
   
}

// 判断是否是鸿蒙系统
fun isHarmonyOs(): Boolean{
    try {
        // On devices without this class, forName throws and the catch makes the result false.
        val buildExClass = Class.forName("com.huawei.system.BuildEx")
        // The class object is passed as the receiver, and a missing method or any invoke failure
        // also falls through to false.
        val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
        return osBrand == "harmony"
    } catch (e : Throwable) {
    }
    return false
}

// 创建报告文件夹
fun createSleepReportFolder() : File {
   val targetPath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS
    )
    if(targetPath == null) {
        throw UTSError("目标路径为空");
    }
    val folderName = "示例报告"
        val folder = File(targetPath, folderName)
        // An existing folder is reused; only a failed mkdirs aborts.
        if (!folder.exists()) {
            val created = folder.mkdirs()
            if (!created) {
                throw UTSError("文件夹创建失败");
            }
        }
        return folder
}

fun saveFileToCustomFolder(
    resolver: ContentResolver?,
    sourceFile: File,
    folderName: String?,
    mimeType: String?
) {
    // This is declared outside the try so the catch can remove an entry that was already inserted.
    var destUri : Uri? = null
    try {
        val fileName = sourceFile.name
        // 创建文件元数据
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            // This gives a relative path such as "Download/示例报告".
            put(MediaStore.Downloads.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS + File.separator + folderName)
        }

        // 获取Downloads目录下的自定义路径
      destUri = resolver?.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                contentValues
            )

        // A null resolver or a failed insert stops here, before any bytes are written.
        if (destUri == null) {
             throw UTSError("路径为空");
        }

        // 复制文件内容
        resolver?.openOutputStream(destUri).use { outputStream ->
            java.io.FileInputStream(sourceFile).use { inputStream ->
                val buffer = ByteArray(1024)
                // Copies in 1024-byte chunks and writes only the bytes read, so a 2500-byte file
                // goes as 1024, 1024 and 452, then read returns -1.
                var length: Int = inputStream.read(buffer)
                while (length != -1) {
                    outputStream?.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
            }
        }
    } catch (err : Throwable) {
        console.log(err," at uni_modules/bajie-file/utssdk/app-android/index.uts:168")
        if(destUri != null) {
            // Deleting the entry removes the empty or partial file left by a failed copy;
            // rethrowing then lets saveFile report fail.
            resolver?.delete(destUri,null,null)
        }
        throw err
    }
}

// 将文件拷贝到目标文件夹
fun copyFileToFolder(sourceFile: File, destFolder: File): File? {
    try {
        val fileName = sourceFile.name
        // The name is kept, so an existing file of that name in the folder is truncated and
        // overwritten.
        val destFile = File(destFolder, fileName)
        java.io.FileInputStream(sourceFile).use { inputStream ->
            java.io.FileOutputStream(destFile).use { outputStream ->
                val buffer = ByteArray(1024)
                var length: Int = inputStream.read(buffer)
                while (length != -1) {
                    outputStream.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
            }
        }
        return destFile
    } catch (e: Throwable) {
        console.log(e," at uni_modules/bajie-file/utssdk/app-android/index.uts:198")
        return null
    }
}

// 将文件另存为到本地
fun saveFileByJs(options: SaveFileOptionsJSONObject){
// Each UTSCallback is wrapped in a lambda, so a null JS callback makes its wrapper do nothing.
saveFile(SaveFileOptions(options.path, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) }))
}
