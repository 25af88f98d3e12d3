package com.quanerex.scrabble.util.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Toast builder for the app, along with a global manager
 * that ensures that the toast always display properly; regardless of conditions.
 */
public class DefaultToast {
    public static final String TAG = "CW_DefaultToast";

    /**
     * The constant duration for toast shown for a few seconds.
     */
    public static final int  DURATION_SHORT = 2000;
    /**
     * Durations are milliseconds and are used as the auto-dismiss delay.
     */
    public static final int  DURATION_LONG = 3500;

    /**
     * Sentinel for gravity and Y offset. Both fields start at this value, so a new toast uses the
     * manager defaults.
     */
    public static final int  UNSET = -1;

    /**
     * The enum color type.
     */
    public enum ColorType {
        BLUE,
        ORANGE,
    }

    private int                 _gravity = -1;
    private int                 _toast_y_offset = -1;

    private ColorType           _color;
    private CharSequence        _content;
    private int                 _duration;
    private Context             _context;
    private Activity            _activity;
    private View                _view;

    /**
     * Clone constructor.
     *
     * @param toast the default toast to clone.
     */
    public DefaultToast(final DefaultToast toast) {
        _activity = toast.getActivity();
        _context  = toast.getContext();
        _view     = toast.getView();
        _content  = toast.getContent();
        _duration = toast.getDuration();
        _color    = toast.getColor();
    }

    /**
     * Make text default toast.
     *
     * @param activity the activity that owns the window where the toast will be displayed.
     * @param text the text to display to the user.
     * @param duration the total time for which to display the Toast (ms).
     * @param color the color type one of two styles: blue and orange.
     *
     * @return the default toast.
     */
    public static DefaultToast makeText(final Activity activity,
                                        final CharSequence text,
                                        final int duration,
                                        final DefaultToast.ColorType color){
        CrashlyticsUtils.log(Log.INFO, TAG, "Build Toast: " + text);

        DefaultToast defaultToast = new DefaultToast(activity,
                                                     text,
                                                     duration,
                                                     color);
        return defaultToast;
    }

    private View prepareToastView() {
        // Build inflater for creating Toast from layout resource.
        LayoutInflater inflater = LayoutInflater.from(_context);
        // With a null root, the layout's own root layout params are dropped. The window params set
        // in Manager decide the size.
        View view = inflater.inflate(R.layout.toast_default, null);

        // Obtain content reference
        TextView message = (TextView) view.findViewById(R.id.toast_content);
        // Some Samsung models on Android 12+ need an explicit height on the toast content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Matching is a substring test on Build.MODEL, so every model whose name contains
            // these prefixes is covered.
            final String nextPhoneModel = Build.MODEL;
            final boolean mustBeFixed = nextPhoneModel.contains("SM-T87")    //        SM-T87X series for Samsung Tab
                    || nextPhoneModel.contains("SM-T97")                     //        SM-T97X series for Samsung Tab
                    || nextPhoneModel.contains("SM-A13")                     //        SM-A13X series for Samsung A13
                    || nextPhoneModel.contains("SM-A73");                    //        SM-A73X series for Samsung A73

            if (mustBeFixed) {
                // Apply 50 dp on toast content
                message.getLayoutParams().height = (int) (50 * _context.getResources().getDisplayMetrics().density);
            }
        }

        // Obtain wrapper reference
        LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.toast_wrapper);

        // Obtain cancel icon for clear white
        ImageView cancelIcon = (ImageView) view.findViewById(R.id.toast_cancel_icon);
        cancelIcon.setImageDrawable(ResourceManager.getInstance().getDrawable(R.drawable.ic_clear_white_24dp, true));

        // Set-up color setup
        switch (_color) {
            case BLUE: {
                wrapper.setBackgroundResource(R.drawable.toast_frame_blue);
                break;
            }
            case ORANGE: {
                wrapper.setBackgroundResource(R.drawable.toast_frame_orange);
                break;
            }
        }

        message.setText(_content);
        message.setFocusable(false);
        message.setClickable(false);
        message.setFocusableInTouchMode(false);

        return view;
    }

    public Activity getActivity() {
        return _activity;
    }

    public ColorType getColor() {
        return _color;
    }

    public CharSequence getContent() {
        return _content;
    }

    public Context getContext() {
        return _context;
    }

    public int getDuration() {
        return _duration;
    }

    /**
     * Same gravity type as in Toast class {@link Gravity} or -1 if not used
     */
    public int getGravity() {
        return _gravity;
    }

    public View getView() {
        return _view;
    }

    public int getYOffset() {
        return _toast_y_offset;
    }

    public DefaultToast setContent(final CharSequence content) {
        _content = content;
        return this;
    }

    public DefaultToast setDuration(final int duration) {
        _duration = duration;
        return this;
    }

    /**
     * Same gravity type as in Toast class {@link Gravity}
     */
    public DefaultToast setGravity(final int gravity) {
        _gravity = gravity;
        return this;
    }

    public DefaultToast setYOffset(final int toast_y_offset) {
        _toast_y_offset = toast_y_offset;
        return this;
    }

    /**
     * The view is built once and reused on later show() calls. An exception from queue() is only
     * logged. That includes the case where Manager.configure was never called and getInstance()
     * returns null.
     */
    public void show() {
        // Prepare the toast automatically
        if (_view == null) {
            _view = prepareToastView();
        }

        try {
            Manager.getInstance().queue(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    private DefaultToast(final Activity activity,
                         final CharSequence content,
                         final int duration,
                         final ColorType color) {
        _activity = activity;
        // The application context is used for inflation and resources. The activity is kept
        // because Manager takes its window token when displaying.
        _context  = activity.getApplicationContext();
        _content  = content;
        _duration = duration;
        _color    = color;
    }

    /**
     * Global Toast Manager
     */
    public static class Manager {
        private Context                                 _context;
        private Handler                                 _handler;
        private WindowManager.LayoutParams              _windowLayoutParams;
        private WindowManager                           _windowManager;
        private DefaultToast                            _current;
        private List<DefaultToast>                      _cache = new ArrayList<DefaultToast>();

        private static          DefaultToast.Manager    _instance;

        private Manager(final Context context) {
            // The application context lets the singleton outlive any activity. The passed context
            // is kept only if no application context is available.
            _context = context.getApplicationContext();
            if (_context == null) {
                _context = context;
            }

            // Set up parameters for window
            _windowLayoutParams = new WindowManager.LayoutParams();
            _windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            _windowLayoutParams.alpha = 1.0f;
            _windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            _windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            _windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            _windowLayoutParams.format = PixelFormat.TRANSLUCENT;
            _windowLayoutParams.setTitle(DefaultToast.class.getName());
            _windowLayoutParams.windowAnimations = android.R.style.Animation_Toast;
            // A panel window needs an app window token, which show() takes from the toast's
            // activity.
            _windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // The default lift above the bottom edge is a fifth of the screen height. For example,
            // a 2000 px tall screen gives 400 px.
            _windowLayoutParams.y = _context.getResources().getDisplayMetrics().heightPixels / 5;

            // Build major component for toasting
            _windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Configure main Toast manager.
         */
        public static void configure(final Context context) {
            // Replacing the instance drops any queued toasts and the current-toast state of the
            // previous manager.
            _instance = new DefaultToast.Manager(context);
        }

        public static DefaultToast.Manager getInstance() {
            return _instance;
        }

        /**
         * Called whenever the toast display is over.
         */
        private void showNextToastIfCacheNotEmpty(){
            if (available() && !cacheIsEmpty()) {
                DefaultToast toast = _cache.get(0);
                _cache.remove(0);
                show(toast, true);
            }
        }

        /**
         * @return true if and only when there is no message being rendered by this Manager.
         */
        public boolean available() {
            return (_current == null);
        }

        /**
         * @return true if and only when the toast cache is empty.
         */
        public boolean cacheIsEmpty() {
            return _cache.size() == 0;
        }

        private final Runnable _cleanUpRunnable = new Runnable() {
            public void run() {
                cleanUpCurrentToast();
            }
        };
        /**
         * Remove the current displayed Toast from view and show the next Toast in queue.
         */
        void cleanUpCurrentToast() {
            if (_current != null) {
                // Stop all handlers
                _handler.removeCallbacks(_cleanUpRunnable);
                try {
                    _windowManager.removeView(_current.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtils.log(Log.ERROR, TAG, e.getMessage());
                }
                _current = null;
                showNextToastIfCacheNotEmpty();
            } else {
                showNextToastIfCacheNotEmpty();
            }
        }

        public void onStop(final Activity activity) {
            // Only the current toast is removed. Toasts from this activity that are still queued
            // stay in _cache.
            if(_current != null && _current.getActivity() == activity) {
                cleanUpCurrentToast();
            }
        }

        /**
         * Enqueue specified Alert for display.
         *
         * @param toast the Alert to show in queue.
         */
        public void queue(final DefaultToast toast) {
            // A toast shows at once only when nothing is displayed and nothing is waiting, which
            // keeps FIFO order.
            if (available() && cacheIsEmpty()) {
                show(toast, true);
            } else {
                _cache.add(toast);
            }
        }

        /**
         * Immediately show specified toast.
         */
        public void show(final DefaultToast toast, final boolean allowSeparateTypeRetry) {
            // _current is set before the window is added, so available() is false from here on.
            _current = toast;

            // Add on click dismiss
            _current.getView().findViewById(R.id.toast_wrapper).setOnClickListener(new View.OnClickListener() {
                // The flag mechanism is here to stop
                // a tap listener to "spilt-shoot" a few time the
                // toast exit animation.
                boolean clicked = false;
                public void onClick(View v)
                {
                    if (! clicked) {
                        clicked = true;
                        cleanUpCurrentToast();
                    }
                    // else, discard the user interaction done on tapping Toast.
                }
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The defaults are copied so per-toast gravity and offset do not leak into later
            // toasts.
            params.copyFrom(_windowLayoutParams);

            View v1 = toast.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            params.token = v1.getApplicationWindowToken();

            Log.d(TAG, "App windows token for toast TYPE_APPLICATION_PANEL: "+ params.token);


            if (toast.getGravity() != DefaultToast.UNSET) {
                // Force horizontal centering
                params.gravity = toast.getGravity() | Gravity.CENTER_HORIZONTAL;
                if (toast.getGravity() == Gravity.TOP) {
                    params.windowAnimations = R.style.TopToastAnimation;
                } else if (toast.getGravity() == Gravity.BOTTOM) {
                    params.windowAnimations = R.style.BottomToastAnimation;
                }
            }

            if (toast.getYOffset() != DefaultToast.UNSET) {
                params.y = toast.getYOffset();
            } else {
                params.y = _context.getResources().getDisplayMetrics().heightPixels / 5;
            }

            // Add to window - unless there was an issue with the window,
            // this should work.
            try {
                _windowManager.addView(toast.getView(), params);
            } catch (WindowManager.BadTokenException e) {
                // If the window is rejected, switch between the two possible types and retry once.
                CrashlyticsUtils.log(Log.ERROR, TAG, "Permission to add toast window has been denied by the system. Type=" + params.type);
                CrashlyticsUtils.logException(e);
                if (allowSeparateTypeRetry) {
                    CrashlyticsUtils.log(Log.DEBUG, TAG, "Will switch current type=" + params.type);
                    // Attempt switch
                    if(_windowLayoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                        _windowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        _windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    }

                    show(toast, false); // If this new type doesn't work either, fail.
                }
            } catch (Exception e) {
                CrashlyticsUtils.log(Log.ERROR, TAG, "Exception when adding Toast to window manager");
                CrashlyticsUtils.logException(e);
                return;  // Do not show anything, fail silently...

            }

            // Queue auto-dismiss
            if (_handler == null) {
                // Created lazily on the first show, bound to the calling thread's Looper.
                _handler = new Handler();
            }
            _handler.postDelayed(_cleanUpRunnable, toast.getDuration());
        }
    }
}
