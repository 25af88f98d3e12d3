// Stand-in for TourGuide (worker8/TourGuide, not served): a working overlay over the activity's window, dimmed
// except for a hole around the target, with a tooltip beside the target; touches in the hole reach the hole's view.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        Click, HorizontalLeft, HorizontalRight, VerticalUpward, VerticalDownward
    }

    private final Activity activity;
    private Technique technique = Technique.Click;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private View overlayView;
    private View toolTipView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * The technique is only stored; the real TourGuide uses it to animate its pointer.
     */
    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    /**
     * The pointer is kept but never drawn, unlike the real TourGuide, which shows an animated
     * pointer on the target.
     */
    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** Adds the overlay and the tooltip to the window's decor view, around the target. */
    public TourGuide playOn(View target) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (overlay != null) {
            overlayView = new HoleView(activity, overlay, target);
            decor.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (overlay.enterAnimation != null) overlayView.startAnimation(overlay.enterAnimation);
        }
        if (toolTip != null) {
            toolTipView = buildToolTip(activity, toolTip);
            decor.addView(toolTipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            placeToolTip(decor, target);
            if (toolTip.enterAnimation != null) toolTipView.startAnimation(toolTip.enterAnimation);
        }
        return this;
    }

    /** Takes the overlay and the tooltip off the window. */
    public void cleanUp() {
        for (View v : new View[]{overlayView, toolTipView}) {
            if (v != null && v.getParent() != null) {
                if (overlay != null && overlay.mExitAnimation != null) v.startAnimation(overlay.mExitAnimation);
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        overlayView = null;
        toolTipView = null;
    }

    private static View buildToolTip(Context context, ToolTip tip) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        box.setBackground(background);
        TextView title = new TextView(context);
        title.setText(tip.title);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(16);
        TextView description = new TextView(context);
        description.setText(tip.description);
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(14);
        box.addView(title);
        box.addView(description);
        return box;
    }

    /** Beside the target as the gravity says (above when TOP, unless there is no room), kept inside the window. */
    private void placeToolTip(ViewGroup decor, View target) {
        int margin = (int) (8 * activity.getResources().getDisplayMetrics().density);
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        toolTipView.measure(View.MeasureSpec.makeMeasureSpec(width - 2 * margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        int w = toolTipView.getMeasuredWidth();
        int h = toolTipView.getMeasuredHeight();
        RectF t = boundsIn(target, decor);
        int gravity = toolTip.gravity;
        float x;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) x = t.centerX();
        else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) x = t.centerX() - w;
        else x = t.centerX() - w / 2f;
        float y;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) y = t.top - h - margin;
        else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = t.bottom + margin;
        else y = t.centerY() - h / 2f;
        if (y < 0) y = t.bottom + margin;
        if (y + h > height) y = Math.max(0, t.top - h - margin);
        x = Math.max(margin, Math.min(x, width - w - margin));
        toolTipView.setX(x);
        toolTipView.setY(y);
    }

    static RectF boundsIn(View view, View root) {
        int[] v = new int[2];
        int[] r = new int[2];
        view.getLocationInWindow(v);
        root.getLocationInWindow(r);
        float left = v[0] - r[0];
        float top = v[1] - r[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /** The dimmed layer: a hole (circle or rectangle) around the target; touches in it go to the hole's view. */
    private static final class HoleView extends View {
        private final Overlay overlay;
        private final View target;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HoleView(Context context, Overlay overlay, View target) {
            super(context);
            this.overlay = overlay;
            this.target = target;
            paint.setColor(overlay.backgroundColor);
        }

        private RectF hole() {
            return boundsIn(overlay.holeTarget != null ? overlay.holeTarget : target, this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF hole = hole();
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (overlay.style == Overlay.Style.Circle) {
                float radius = Math.max(hole.width(), hole.height()) / 2f;
                path.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
            } else {
                path.addRect(hole, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF hole = hole();
            View holeView = overlay.holeTarget != null ? overlay.holeTarget : target;
            if (hole.contains(event.getX(), event.getY())) {
                MotionEvent forwarded = MotionEvent.obtain(event);
                forwarded.offsetLocation(-hole.left, -hole.top);
                boolean handled = holeView.dispatchTouchEvent(forwarded);
                forwarded.recycle();
                return handled;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && overlay.onClickListener != null) {
                overlay.onClickListener.onClick(this);
            }
            return overlay.disableClick;
        }
    }
}
