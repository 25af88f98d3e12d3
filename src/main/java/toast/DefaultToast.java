/*
 * Builds custom toasts for an Activity and shows them one at a time as windows through the nested
 * ToastManager. make creates a toast, the setters adjust gravity and vertical offset, and show
 * inflates the view if needed and then enqueues the toast. ToastManager must be set up with init
 * first. It keeps a FIFO queue and a single current toast, and adds each view to the WindowManager
 * under the activity's window token. It removes the view when a Handler delay of the toast's
 * duration ends or when the toast is tapped, then shows the next one.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import app.support.CrashLogger;
import app.support.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultToast {

    public enum ToastColor{BLUE, ORANGE}

    private Context context;
    private int duration;
    private CharSequence text;
    private ToastColor style;
    private View view;

    private Activity activity;
    /**
     * -1 means unset. In that case display keeps the default gravity and animation, and for
     * yOffset it uses a fifth of the screen height.
     */
    private int gravity = -1;
    private int yOffset = -1;

    /**
     * The application context is used to inflate the view. The activity is kept for its window
     * token, its lifecycle checks and removal by activity.
     */
    private DefaultToast(Activity activity, CharSequence text, int duration, ToastColor style) {
        this.activity = activity;

        this.context = activity.getApplicationContext();
        this.text = text;
        this.duration = duration;
        this.style = style;
    }

    public static DefaultToast make(Activity activity,
                                    CharSequence text,
                                    int duration,
                                    ToastColor style) {

        CrashLogger.logMessage(Log.INFO, "CW_DefaultToast", "Build Toast: " + text);

        return new DefaultToast(activity, text, duration, style);
    }

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_default, null);

        TextView textView = layout.findViewById(R.id.toast_content);
        // On API S or later, for the listed model-name prefixes, the text view's height is pinned
        // to 50 dp in pixels, for example 100 px at density 2.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (Build.MODEL.contains("SM-T87") || Build.MODEL.contains("SM-T97") || Build.MODEL.contains("SM-A13") || Build.MODEL.contains("SM-A73"))){

            float density = context.getResources().getDisplayMetrics().density;
            textView.getLayoutParams().height = (int) (50 * density);
        }

        LinearLayout wrapper = layout.findViewById(R.id.toast_wrapper);

        ImageView close = layout.findViewById(R.id.toast_cancel_icon);
        close.setImageDrawable(ResourceHelper.getInstance().getDrawableOrVector(R.drawable.ic_clear_white_24dp, true));

        switch (style) {
            case BLUE: wrapper.setBackgroundResource(R.drawable.toast_frame_blue); break;
            case ORANGE: wrapper.setBackgroundResource(R.drawable.toast_frame_orange); break;
        }

        textView.setText(text);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);

        return layout;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getDuration() {
        return duration;
    }

    public int getGravity() {
        return gravity;
    }

    public View getView() {
        return view;
    }

    public int getYOffset() {
        return yOffset;
    }

    public DefaultToast setGravity(int gravity) {
        this.gravity = gravity;

        return this;
    }

    public DefaultToast setYOffset(int yOffset) {
        this.yOffset = yOffset;

        return this;
    }

    /**
     * The view is inflated on the first show and reused afterwards. If init was never called,
     * getInstance returns null, and the resulting exception is caught and recorded rather than
     * thrown.
     */
    public void show() {
        if (view == null) {
            view = createView();
        }

        try{
            ToastManager.getInstance().enqueue(this);
        }catch(Exception e){
            CrashLogger.recordError(e);
        }
    }

    /**
     * Shows queued toasts one at a time as windows and removes each one
     * after its duration or when it is clicked.
     * */
    public static class ToastManager {
        /**
         * Set only by init. Each call replaces it, so toasts queued in an earlier manager are no
         * longer reached through getInstance.
         */
        private static ToastManager instance;
        private Context context;

        private List queue = new ArrayList<DefaultToast>();
        private Handler handler;
        /**
         * Shared base layout. display copies it for each toast, so per-toast gravity and y never
         * change it, but the type switch after a rejected token does change it for all later
         * toasts.
         */
        private WindowManager.LayoutParams params;
        private WindowManager windowManager;

        //the toast currently shown, if any
        private DefaultToast current;

        /**
         * Prefers the application context and falls back to the given one when that is null. The
         * defaults place the window at bottom centre, a fifth of the screen height up (y = 400 on
         * a 2000 px tall display), keep the screen on and never take focus.
         */
        private ToastManager(Context context) {
            this.context = context.getApplicationContext();
            if (this.context == null) this.context = context;

            params = new WindowManager.LayoutParams();

            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.alpha = 1.0f;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.format = PixelFormat.TRANSLUCENT;
            params.setTitle(DefaultToast.class.getName());
            params.windowAnimations = android.R.style.Animation_Toast;

            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.y = this.context.getResources().getDisplayMetrics().heightPixels / 5;

            windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        }

        public static void init(Context context) {
            instance = new ToastManager(context);
        }

        public static ToastManager getInstance() {
            return instance;
        }

        private void showNext() {
            if (isIdle() && !isQueueEmpty()) {
                DefaultToast toast = (DefaultToast) queue.get(0);
                queue.remove(0);
                display(toast, true);
            }
        }

        public boolean isIdle() {
            return current == null;
        }

        public boolean isQueueEmpty() {
            return queue.size() == 0;
        }

        /**
         * Cleanly removes a current DefaultToast then attempts to show next (if any in queue)
         * */
        void dismissCurrent() {
            // The pending hide is cancelled first because hideRunnable is shared and would
            // otherwise fire during the next toast and dismiss it early. A failed removeView is
            // only logged, and current is still cleared so the queue keeps moving.
            if (current != null) {
                if (handler != null) {
                    handler.removeCallbacks(hideRunnable);
                }
                try {
                    windowManager.removeView(current.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashLogger.logMessage(Log.ERROR, "CW_DefaultToast", e.getMessage());
                }
                current = null;
                showNext();
            } else {
                showNext();
            }
        }

        public void removeForActivity(Activity specActivity) {
            // Walks backwards so that removing by index does not shift entries that have not been
            // checked yet.
            for (int z = queue.size() - 1; z >= 0; z--) {
                DefaultToast mToast = (DefaultToast) queue.get(z);

                if (mToast.getActivity() == specActivity) {
                    queue.remove(z);
                }
            }

            if (current != null) {
                if (current.getActivity() == specActivity) {
                    ToastManager.this.dismissCurrent();
                }
            }
        }

        public void enqueue(DefaultToast mToast) {
            // A toast is shown at once only when nothing is showing and nothing is waiting;
            // otherwise it is appended, which keeps first-in order.
            if (isIdle() && isQueueEmpty()) {
                display(mToast, true);
            } else {
                queue.add(mToast);
            }
        }

        public void display(DefaultToast mToast, boolean retryWithOtherType) {
            // A toast whose activity is finishing or destroyed is skipped and the queue moves on.
            // current is cleared if it already points at this toast, which happens on the retry
            // path.
            if (mToast.getActivity().isFinishing() || mToast.getActivity().isDestroyed()) {
                if (current == mToast) current = null;
                showNext();
                return;
            }

            current = mToast;
            mToast.getView().findViewById(R.id.toast_wrapper).setOnClickListener(new View.OnClickListener() {
                // The flag makes a second tap on the same view do nothing, so it cannot dismiss
                // the toast shown after this one; each display call installs a fresh listener.
                boolean clicked = false;
                @Override
                public void onClick(View view) {
                    if (!clicked) {
                        clicked = true;
                        dismissCurrent();
                    }
                }
            });

            // We display the new DefaultToast using the window
            // manager and we delay removing it.
            WindowManager.LayoutParams toastParam = new WindowManager.LayoutParams();
            toastParam.copyFrom(params);

            // The token of the activity's content view ties the panel window to that activity's
            // window.
            IBinder appWindowToken = mToast.getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getApplicationWindowToken();
            toastParam.token = appWindowToken;

            Log.d("CW_DefaultToast", "App windows token for toast TYPE_APPLICATION_PANEL: " + toastParam.token);

            // A set gravity is combined with horizontal centring. Only TOP and BOTTOM swap in
            // their own animations; other values keep the default toast animation.
            if (mToast.getGravity() != -1) {
                toastParam.gravity = mToast.getGravity() | Gravity.CENTER_HORIZONTAL;

                if (mToast.getGravity() == Gravity.TOP) {
                    toastParam.windowAnimations = R.style.TopToastAnimation;
                } else if (mToast.getGravity() == Gravity.BOTTOM) {
                    toastParam.windowAnimations = R.style.BottomToastAnimation;
                }
            }

            if (mToast.getYOffset() != -1) {
                toastParam.y = mToast.getYOffset();
            } else {
                toastParam.y = context.getResources().getDisplayMetrics().heightPixels / 5;
            }

            try {
                windowManager.addView(mToast.getView(), toastParam);
            } catch (WindowManager.BadTokenException e) {
                CrashLogger.logMessage(Log.ERROR, "CW_DefaultToast", "Permission to add toast window has been denied by the system. Type=" + toastParam.type);
                CrashLogger.recordError(e);

                // The shared type is toggled between application panel and toast window, and the
                // add is tried once more with retrying turned off. A second rejection drops this
                // toast and moves on to the next.
                if (retryWithOtherType) {
                    CrashLogger.logMessage(Log.DEBUG, "CW_DefaultToast", "Will switch current type=" + toastParam.type);
                    if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    }

                    display(mToast, false);
                } else {
                    current = null;
                    showNext();
                }
                return;
            }  catch (Exception e) {
                // Any other failure drops the toast without a retry and continues with the queue.
                CrashLogger.logMessage(Log.ERROR, "CW_DefaultToast", "Exception when adding Toast to window manager");
                CrashLogger.recordError(e);
                current = null;
                showNext();
                return;
            }

            // The Handler is created on the first successful display and binds to the calling
            // thread's looper; later toasts reuse it. postDelayed reads the duration as
            // milliseconds, so 3000 hides the toast after three seconds unless it is tapped first.
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(hideRunnable, mToast.getDuration());
        }

        /**
         * A single shared instance, so removeCallbacks in dismissCurrent cancels exactly the
         * pending hide.
         */
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                ToastManager.this.dismissCurrent();
            }
        };
    }
}
