/*
 * Walks each subdirectory of the app's external "Books" directory. For each one it adds the
 * recursive size to totalSize and appends a BookFileInfo titled from the bookshelf table. If the
 * directory or its listing is unavailable, it returns without changes.
 */
package app.book

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import kotlin.jvm.internal.Ref

internal suspend fun scanBooksCoroutine(
    viewModel: StorageViewModel,
    totalSize: Ref.LongRef,
    books: MutableList<BookFileInfo>,
) {
    val rootDir = viewModel.getApplication<TaiwanCloudLibraryApplication>().getExternalFilesDir(
        "Books"
    ) ?: return
    val bookDirs = rootDir.listFiles() ?: return

    for (bookDir in bookDirs) {
        if (bookDir.isDirectory) {
            val bookId = bookDir.getName()
            val size = StorageViewModel.Companion.calculateSize(bookDir)
            totalSize.element += size
            // A missing row, a null title or a database exception all give the same placeholder
            // title, so the folder is still listed.
            val title: String = try {
                TaiwanCloudLibraryApplication.instance.mainDatabase
                    .bookshelfDao()
                    .getByBookId(bookId)
                    ?.title
                    ?: "**損壞的書籍檔案**"
            } catch (_: Exception) {
                "**損壞的書籍檔案**"
            }
            books.add(BookFileInfo(bookId, title, size, bookDir))
        }
    }
}
