/*
 * Keeps books under the app's external Books and Temp directories: it locates per-page audio,
 * reads and writes whole files, unpacks book archives and tracks deployment. Everything sits in a
 * companion object whose context and Books folder are resolved once, on first use of any member. A
 * book counts as downloaded only while Books/<bookId>/deployment.done exists. done() writes that
 * marker with a key, which readDoneFile() returns.
 */
package tw.zallevia.voler.cores

import android.content.Context
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookStatus

class FileManager {

    companion object{
        // 讀取時的緩衝區大小
        private const val BUFFER_SIZE = 4096

        private val context = TaiwanCloudLibraryApplication.applicationContext()
        /**
         * getExternalFilesDir returns null when shared storage is unavailable; getBookStatus, done
         * and clearAllBooks treat that as having no books.
         */
        private val bookFolder = context.getExternalFilesDir("Books")

        /**
         * Builds Books/<bookId>/audio<code>/<pageNo>.mp3, e.g. bookId b1, code 2, page 5 gives
         * .../Books/b1/audio2/5.mp3, and returns it only if that file exists, otherwise null.
         */
        fun audioFilePath(bookId: String, code: Int, pageNo: Int): String? {
            val file = "${bookFolder.toString()}/${bookId}/audio${code}/${pageNo}.mp3"
            return if(File(file).exists()) file
            else null
        }

        @Throws(IOException::class)
        fun readFileToStream(filePath: String): InputStream {
            val bookFile = File(filePath)
            bookFile.readBytes()
            return BufferedInputStream(FileInputStream(bookFile))
        }

        /**
         * Returns the whole file as bytes; a missing file raises FileNotFoundException.
         */
        @Throws(IOException::class)
        fun readFile(filePath: String): ByteArray {
            val bookFile = File(filePath)
            var content = bookFile.readBytes()
            val input = BufferedInputStream(FileInputStream(bookFile))
            input.read(content)
            input.close()
            return content
        }

        @Throws(IOException::class)
        fun saveFile(fileData: ByteArray, path: String) {
            val localFile = File(path)
            //如果檔案存在，覆蓋；若不存在，則新增
            val appendMode = false
            val out = BufferedOutputStream(FileOutputStream(localFile, appendMode))
            out.write(fileData)
            out.flush()
            out.close()
        }

        /**
         * Returns the key stored by done(), decoded with the platform default charset; throws if
         * the marker is missing or external storage is unavailable.
         */
        fun readDoneFile(bookId: String): String {
            val filePath = TaiwanCloudLibraryApplication
                    .applicationContext()
                    .getExternalFilesDir("Books")!!.path + "/" + bookId + "/deployment.done"
            val bookFile = File(filePath)
            val content = bookFile.readBytes()
            val inputStream = FileInputStream(bookFile)
            val bufferedInputStream = BufferedInputStream(inputStream)
            bufferedInputStream.read(content)
            bufferedInputStream.close()
            return String(content)
        }

        fun unzip(zipFile: String, location: String) {

            var location = location

            var zipEntry: ZipEntry? = null
            val filesDirCanonicalPath: String = context.getExternalFilesDir(null)!!.canonicalPath

            try {
                // The trailing separator lets each entry name be appended directly as a child
                // path.
                if (!location.endsWith(File.separator)) {
                    location += File.separator
                }
                val f = File(location)
                if (!f.isDirectory) {
                    f.mkdirs()
                }
                val zin = ZipInputStream(BufferedInputStream(FileInputStream(zipFile), BUFFER_SIZE))
                zin.use {
                    // also assigns each entry before the null test, so the loop ends after the
                    // last entry.
                    while ((zin.nextEntry.also { zipEntry = it }) != null) {
                        // CWE-22 Path Traversal Vulnerability
                        val file = File(location + zipEntry!!.name)
                        // The check is against the app's whole external files root, not location,
                        // so entries resolving outside that root are skipped without error.
                        if(file.canonicalPath.startsWith(filesDirCanonicalPath)) {
                            zipEntry?.let {
                                if (it.isDirectory) {
                                    if (!file.isDirectory) {
                                        file.mkdirs()
                                    }
                                } else {
                                    val parentDir = file.parentFile
                                    if (parentDir != null && !parentDir.isDirectory) {
                                        // Parents are created because an archive may list a file
                                        // before, or without, an entry for its directory.
                                        parentDir.mkdirs()
                                    }
                                    val outputStream =
                                        BufferedOutputStream(FileOutputStream(file, false), BUFFER_SIZE)
                                    outputStream.use { out ->
                                        val buffer = ByteArray(BUFFER_SIZE)
                                        var bytesRead: Int
                                        while (((zin.read(buffer, 0, BUFFER_SIZE)).also { bytesRead = it }) != -1) {
                                            out.write(buffer, 0, bytesRead)
                                        }
                                        zin.closeEntry()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("ERROR", "Unzip exception", e);
                // On any failure the error is logged, the target folder is removed with its
                // contents and the exception is rethrown.
                val file = File(location)
                file.deleteRecursively()
                throw e
            }
        }

        fun getBookStatus(bookId: String): BookStatus {
            bookFolder?.let{
                val deployFilePath = "${it.path}/${bookId}/deployment.done"
                if(File(deployFilePath).exists()) return BookStatus.Downloaded
                else return BookStatus.InCloud
            } ?: return BookStatus.InCloud
        }

        fun done(bookId: String, key: String) {
            bookFolder?.let{
                val deployFilePath = "${it.path}/${bookId}/deployment.done"
                // Creates or overwrites the marker; the book folder must already exist or
                // writeText throws.
                File(deployFilePath).writeText(key)
            }
        }

        /**
         * Only builds the path; the file is not created.
         */
        fun tempFile(filename: String): File {
            val root = context.getExternalFilesDir("Temp")
            return File("${root}/${filename}")
        }

        fun removeTempFile(filename: String){
            val root = context.getExternalFilesDir("Temp")
            // deleteOnExit only schedules removal for when the VM exits normally, so the file
            // stays available for the rest of this process.
            File("${root}/${filename}").deleteOnExit()
        }

        fun clearAllBooks() {
            val bookRootFolderFiles: Array<File> = this.bookFolder?.listFiles() ?: return
            for (bookFile in bookRootFolderFiles) {
                // Only subdirectories are removed, each with its marker and audio; plain files at
                // the Books root are kept.
                if (bookFile.isDirectory) bookFile.deleteRecursively()
            }
        }

        fun clearTemp() {
            context.getExternalFilesDir("Temp")?.let {
                val files: Array<File> = it.listFiles() ?: return
                for (file in files) {
                    // Unlike clearAllBooks, this removes files and folders alike.
                    file.deleteRecursively()
                }
            }
        }
    }
}
