package app.book

import tw.zallevia.voler.TaiwanCloudLibraryApplication

/** Deletes every downloaded book under Books/ (the directory itself stays). */
fun deleteAllBookFiles() {
    TaiwanCloudLibraryApplication.instance.getExternalFilesDir("Books")?.listFiles()?.forEach { it.deleteRecursively() }
}
