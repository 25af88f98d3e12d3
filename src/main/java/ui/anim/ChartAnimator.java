/*
 * Declares one method taking an easing function and an end action.
 */
package ui.anim;

public interface ChartAnimator {
    void animate(Easing.Function easingFunction, Runnable endAction);

}
