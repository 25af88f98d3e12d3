// Stand-in for TourGuide (worker8/TourGuide, not served): the dimmed overlay with a hole around the target.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

public class Overlay {

    public enum Style {
        Circle, Rectangle
    }

    boolean disableClick;
    View.OnClickListener onClickListener;
    int backgroundColor = Color.argb(160, 0, 0, 0);
    Style style = Style.Circle;
    Animation enterAnimation;
    public Animation mExitAnimation;
    /** Touches inside the hole go to this view. */
    View holeTarget;

    /** When true, touches outside the hole stop at the overlay. */
    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public Overlay setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Overlay setEnterAnimation(Animation animation) {
        this.enterAnimation = animation;
        return this;
    }

    public Overlay setExitAnimation(Animation animation) {
        this.mExitAnimation = animation;
        return this;
    }

    public Overlay enableFullHoleForwardTouchesToTargetView(View target) {
        this.holeTarget = target;
        return this;
    }
}
