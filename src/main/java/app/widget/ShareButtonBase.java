/*
 * A button that holds content to share and, when clicked, passes it to a dialog supplied by the
 * subclass through getShareDialog. Its enabled state follows whether that dialog can share the
 * current content, recomputed on each setShareContent, until setEnabled is called from outside.
 * Callbacks are registered with ShareInternalUtility under the button's request code, and only the
 * first callback manager is stored. Every touch is reported to a touch-detection utility before
 * normal dispatch.
 */
package app.widget;

import app.guard.CrashGuard;
import app.share.ShareInternalUtility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.l_2;
import com.facebook.n_2;
import com.facebook.o_2;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.b_2;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public abstract class ShareButtonBase extends n_2 {

    /**
     * Returns the current share content that will be shared when clicked.
     * @return The share content.
     */
    public com.facebook.share.model.ShareContent getShareContent() {
        return this.shareContent;
    }

    /**
     * Sets the share content for the button.
     * @param shareContent Content to be shared
     */
    public void setShareContent(final ShareContent shareContent) {
        this.shareContent = shareContent;

        // Disable the button if setEnabled hasn't been explicitly called and we can't share our
        // content.
        if (!this.enabledOverridden) {
            updateEnabledState(this.canShare());
        }
    }

    protected ShareButtonBase(Context context, AttributeSet attrs, int defStyleAttr, String analyticsButtonCreatedEvent, String analyticsButtonTappedEvent) {
        super(context, attrs, defStyleAttr, 0, analyticsButtonCreatedEvent, analyticsButtonTappedEvent);
        // In the layout editor the request code is fixed at 0 rather than taken from e().
        requestCode = isInEditMode() ? 0 : e();
        // Starts disabled; because updateEnabledState clears the override flag afterwards, a later
        // setShareContent can still enable the button.
        updateEnabledState(false);
    }

    @Override // com.facebook.n_2
    protected void c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.c(context, attrs, defStyleAttr, defStyleRes);
        // Installs the click listener after the inherited setup in super.c has run.
        p(createClickListener());
    }

    protected abstract b_2 getShareDialog();

    /** Keeps the first callback manager; warns if a different one is registered later. */
    private void setCallbackManager(l_2 callbackManager) {
        // Only the first stored manager is kept; a later, different one is only logged.
        if (this.callbackManager == null) {
            this.callbackManager = callbackManager;
        } else if (this.callbackManager != callbackManager) {
            Log.w(ShareButtonBase.class.toString(),
                    "You're registering a callback on a Facebook Share Button with two different callback managers. "
                            + "It's almost wrong and may cause unexpected results. "
                            + "Only the first callback manager will be used for handling activity result with androidx.");
        }
    }

    private void updateEnabledState(boolean canShare) {
        // The overridden setEnabled sets the override flag, so it is cleared right after; only
        // direct calls to setEnabled keep setShareContent from changing the state.
        setEnabled(canShare);
        enabledOverridden = false;
    }

    /**
     * Registers a callback for this button's share requests.
     *
     * @param callbackManager  The CallbackManager responsible for handling the registered callback.
     * @param callback   The callback to be registered.
     */
    public void registerCallback(
            l_2 callbackManager,
            o_2 callback) {
       setCallbackManager(callbackManager);
       // The given manager is passed here even when setCallbackManager kept an earlier one.
       ShareInternalUtility.registerShareCallback(getRequestCode(), callbackManager, callback);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enabledOverridden = true;
    }

    protected boolean canShare() {
        ShareContent content = getShareContent();
        b_2 dialog = getShareDialog();
        // Called from setShareContent, so the subclass's getShareDialog must already work whenever
        // content can be set.
        return dialog.b(content);
    }

    protected l_2 getCallbackManager() {
        return callbackManager;
    }

    public int getRequestCode() {
        return requestCode;
    }

    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disabled check is keyed on the listener instance, not the button.
                if (CrashGuard.isDisabled(this)) {
                    return;
                }
                try {
                    // b(v) runs before the dialog is asked to show the content; a Throwable from
                    // either is passed to CrashGuard.handleThrowable.
                    ShareButtonBase.this.b(v);
                    b_2 dialog = getShareDialog();
                    dialog.j(getShareContent());
                } catch (Throwable th) {
                    CrashGuard.handleThrowable(th, this);
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported under the "com.facebook" tag first; the returned result comes from
        // super unchanged.
        DetectTouchUtils.viewOnTouch("com.facebook",this,event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Null until setShareContent is called.
     */
    private ShareContent shareContent;
    private l_2 callbackManager;
    private int requestCode = 0;
    /**
     * True after a direct setEnabled call; while true, setShareContent leaves the enabled state
     * alone.
     */
    private boolean enabledOverridden = false;

}
