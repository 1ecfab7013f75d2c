/*
 * Deletes a book's download directory inside a coroutine. create copies the BookFileInfo into a
 * new instance bound to the continuation, and invoke starts that copy. invokeSuspend then deletes
 * the directory through FileUtils when it exists and finishes with Unit without suspending.
 */
package app.book;

import app.async.CoroutineScope;
import app.continuations.Continuation2;
import app.coroutines.ArityLambda;
import app.files.FileUtils;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.lang.Unit;
import app.result.CoroutineUtils;

public final class FileDeleteCoroutine extends ArityLambda implements BinaryFunction {

    public final BookFileInfo fileInfo;

    public FileDeleteCoroutine(BookFileInfo bookfiledownload, Continuation2 continuation) {
        super(2, continuation);
        fileInfo = bookfiledownload;
    }

    public Continuation2 create(Object obj, Continuation2 continuation) {
        return new FileDeleteCoroutine(fileInfo, continuation);
    }

    public Object invoke(Object obj, Object obj1) {
        return ((FileDeleteCoroutine)create((CoroutineScope)obj, (Continuation2)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        BookFileInfo bookfiledownload = fileInfo;
        // A missing directory is skipped, so running the deletion twice returns Unit both times
        // without a second FileUtils call.
        if (bookfiledownload.directory.exists()) {
            FileUtils.delete(bookfiledownload.directory);
        }
        return Unit.INSTANCE;
    }

}
