/*
 * Acts as a coroutine context element that is also an exception handler, and it discards every
 * failure: handleException and both private helpers have empty bodies. Errors routed here are
 * therefore neither logged nor rethrown. The kind value is stored and is not read by any shown
 * method.
 */
package app.core2;

import app.context.AbstractElement;
import app.context.CoroutineContext;
import app.context.Key;

import app.concurrent.ExceptionHandler;

public final class ExceptionHandlerElement extends AbstractElement implements ExceptionHandler {
    public final int kind;

    public ExceptionHandlerElement(Key key, int i) {
        super(key);
        this.kind = i;
    }

    private final void reportFailure(CoroutineContext coroutineContext, Throwable th) {
    }

    @Override // app.concurrent.ExceptionHandler
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        // Failures are ignored.
    }

    private final void handleFailure(CoroutineContext coroutineContext, Throwable th) {
    }
}
