/*
 * Abstract receiver for the three outcomes of an app call: success with a result Bundle,
 * cancellation, or error with an exception. Subclasses implement each; the constructor keeps the
 * given callback in a private field.
 */
package app.share;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.AppCall;

public abstract class ShareResultHandler {
    private final FacebookCallback handler;

    public ShareResultHandler(final FacebookCallback handler) {
        this.handler = handler;
    }

    public abstract void onSuccess(final AppCall appCall, final Bundle data);
    public abstract void onCancel(final AppCall appCall);
    public abstract void onError(final AppCall appCall, final FacebookException exception);
}
