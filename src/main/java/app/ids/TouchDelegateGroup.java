package app.ids;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * Allows creating a virtual composition of touch delegates.
 * Each delegate will receive touch events conditionally based on its
 * delegate bounds.
 */
public class TouchDelegateGroup extends TouchDelegate {

    /**
     * The group's own bounds are never used, because onTouchEvent is overridden and hit testing is
     * left to the child delegates.
     */
    private final static Rect EMPTY_BOUNDS = new Rect();
    /**
     * Holds TouchDelegate instances. On DOWN they are tried in the order they were added, and the
     * first one to accept wins.
     */
    private final ArrayList delegates = new ArrayList();
    private TouchDelegate activeDelegate;
    /**
     * Starts false, so the group ignores all events until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * Create a composed touch delegated added to parent.
     * Note that the delegate bounds are irrelevant.
     */
    public TouchDelegateGroup(View parent) {
        super(EMPTY_BOUNDS, parent);
    }

    /**
     * Add a TouchDelegate to this group.
     */
    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    public void clearDelegates() {
        delegates.clear();
        // Also drops the active delegate, so the rest of an ongoing gesture does not reach a
        // removed delegate.
        activeDelegate = null;
    }

    /**
     * Enables or disables this delegate group.
     * When disabled, the group will not dispatch events to its children.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled)
            return false;

        TouchDelegate delegate = null;
        // Uses getAction(), so pointer-down and pointer-up actions match no case; they reach no
        // delegate and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < delegates.size(); i++) {
                    TouchDelegate d = (TouchDelegate) delegates.get(i);
                    if (d.onTouchEvent(event)) {
                        //store the delegate, as the view which has received
                        // the event needs to receive the follow-up events of this gesture.
                        activeDelegate = d;
                        return true;
                    }
                }

                // did not handle DOWN action
                return false;
            // CANCEL and UP end the gesture: the last event goes to the active delegate and the
            // reference is cleared, so the next gesture starts fresh.
            case MotionEvent.ACTION_CANCEL:
                delegate = activeDelegate;
                activeDelegate = null;
                break;
            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                activeDelegate = null;
                break;
            // MOVE keeps the active delegate for the rest of the gesture.
            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
        }

        // If no delegate accepted the DOWN, the follow-up events of that gesture are not consumed.
        return delegate != null ? delegate.onTouchEvent(event) : false;
    }
}
