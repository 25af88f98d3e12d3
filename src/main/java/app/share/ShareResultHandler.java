package app.share;

import android.os.Bundle;

import com.facebook.internal.a_2;
import com.facebook.o_2;
import com.facebook.r_2;

/**
 * Subclasses implement all three outcomes; the handler given at construction is final and never
 * replaced.
 */
public abstract class ShareResultHandler {
    private final o_2 handler;

    public ShareResultHandler(final o_2 handler) {
        this.handler = handler;
    }

    public abstract void onSuccess(final a_2 appCall, final Bundle data);
    public abstract void onCancel(final a_2 appCall);
    public abstract void onError(final a_2 appCall, final r_2 exception);
}
