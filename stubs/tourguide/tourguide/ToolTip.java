// Stand-in for TourGuide (worker8/TourGuide, not served): the tooltip's title, text, gravity and enter animation.
package tourguide.tourguide;

import android.view.Gravity;
import android.view.animation.Animation;

/**
 * Colors and shadow cannot be set here, unlike the real TourGuide ToolTip.
 */
public class ToolTip {
    String title;
    String description;
    int gravity = Gravity.CENTER;
    Animation enterAnimation;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }
}
