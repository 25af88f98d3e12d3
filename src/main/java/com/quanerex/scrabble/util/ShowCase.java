/*
 * Shows one-time in-game tutorials (tooltip overlays built with TourGuide) and a delayed
 * score-type dialog, triggered by game events during solo play. initialize must run first, because
 * every other method reads the static activity, handler, resources and preferences it stores.
 * onDroidChangeTheBagContent and onSeeingBoardAtGameOver check preference flags and either
 * schedule the dialog or call showTourGuideOnTargetView, which builds the guide at once but posts
 * its display after a delay. The static _runnable is shared: each scheduling replaces it, and
 * cancelTourGuide and onDestroy remove only the one stored last. Preference flags are set to false
 * when a runnable runs, so later events skip that tutorial.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.dialog.DialogChooseTypeOfScoreNotif;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * ShowCase aims to display little tutorials (so called "showcases") in the GUI.
 */
public abstract class ShowCase {

    private static final String TAG = "CW_ShowCase";

    private static GameActivity _main;
    private static Resources _res;
    /**
     * Non-null from the moment a guide is built until cancelTourGuide or onDestroy; while set,
     * showTourGuideOnTargetView only logs an error and builds nothing.
     */
    private static TourGuide _tourGuide;
    /**
     * Becomes true only when the delayed runnable has run, so cancelTourGuide calls cleanUp only
     * on a guide that was actually played; cancelling during the delay just drops the pending
     * post.
     */
    private static boolean _tourGuideIsShowing;
    /**
     * Holds the most recently posted runnable (dialog or guide) so it can be removed from
     * _handler.
     */
    private static Runnable _runnable;
    private static Handler _handler;
    private static SharedPreferences _preferences;

    /**
     * Set by a guide runnable when it runs; once true, onDroidChangeTheBagContent starts nothing
     * else until initialize resets it for the next game.
     */
    private static boolean _thisGameHasTutorialShown;

    /**
     * Used only when DEBUG_SHOWCASES is true, to alternate between the bag and score-sheet
     * tutorials on successive bag changes, ignoring the preference flags.
     */
    private static boolean _debugSwitch;
    private static boolean DEBUG_SHOWCASES = false;

    public static final String SHOWCASE_PREFERENCE = "showcase_preference";
    public static final String KEY_SHOW_BAG_CONTENT_TUTORIAL_NEVER_SHOWN = "show_bag_content_switch";
    public static final String KEY_SHOW_DIALOG_CHOOSE_TYPE_OF_SCORE_NEVER_SHOWN = "dialog_choose_type_score_never_shown";
    public static final String KEY_SCORE_SHEET_TUTORIAL_NEVER_SHOWN = "key_score_sheet_tutorial_never_shown";
    public static final String KEY_SCORE_SHEET_TUTORIAL_AT_GAME_OVER_BOARD = "key_score_sheet_tutorial_at_game_over_board";

    /**
     * Inclusive bag-count window for the bag and score-sheet tutorials: counts from 21 down to 14
     * qualify.
     */
    public static final int SHOW_BAG_CONTENT_TUTORIAL_LOWER = 14;
    public static final int SHOW_BAG_CONTENT_TUTORIAL_UPPER = 21;
    /**
     * Delay in milliseconds before a built guide is played; both guide types use it.
     */
    public static final int SHOW_BAG_CONTENT_TUTORIAL_DELAY = 6000;
    public static final int DELAY_CHOOSE_SCORE_TYPE = 2500;
    /**
     * Compared with the played-round count by exact equality, so the dialog is only scheduled on
     * the round where the count is 6.
     */
    public static final int SHOW_DIALOG_CHOOSE_TYPE_OF_SCORE_THRESHOLD = 6;

    /* Initialization method */
    public static void initialize(GameActivity main, Handler handler, Runnable runnable, Resources res) {
        _main = main;
        _handler = handler;
        _runnable = runnable;
        _res = res;

        // Every event method reads these preferences, so they are unavailable until this line has
        // run.
        _preferences = _main.getSharedPreferences(SHOWCASE_PREFERENCE, Context.MODE_PRIVATE);
        // Per-game flags restart here, which lets a new game show a tutorial again.
        _tourGuideIsShowing = false;
        _thisGameHasTutorialShown = false;
    }

    /* In order to prevent leak by posted runnable */
    public static void onDestroy() {
        // Removes only the runnable stored last; any exception, such as from a handler that was
        // never set, is ignored.
        try {
            _handler.removeCallbacks(_runnable);
        } catch (Exception e) {
        }
        // With _main null, onDroidChangeTheBagContent does nothing; _tourGuide is cleared so a
        // later call can build a new guide.
        _main = null;
        _tourGuide = null;
    }

    /**
     * Starts at most one action per call, in solo mode only, in priority order: the dialog when
     * exactly 6 rounds are played and it was never shown, otherwise, with the bag between 14 and
     * 21, the bag tutorial if never shown, else the score-sheet tutorial if never shown. Example:
     * bagCount 18 and round 4 with both keys still true shows the bag tutorial; because that run
     * sets _thisGameHasTutorialShown, the score-sheet tutorial waits for a later game.
     */
    public static void onDroidChangeTheBagContent(int bagCount, int roundPlayedCount) {
        if (_main != null && _main._isSoloMode) {
            if (_thisGameHasTutorialShown || DEBUG_SHOWCASES) {
                if (DEBUG_SHOWCASES) {
                    if (!_debugSwitch) {
                        _debugSwitch = true;
                        showTourGuideOnTargetView(_main.findViewById(R.id.bag), TourGuideType.SHOW_BAG_CONTENT);
                    } else {
                        _debugSwitch = false;
                        showTourGuideOnTargetView(_main.findViewById(R.id.score_sheet_tutorial_target), TourGuideType.SCORE_SHEET);
                    }
                }
            } else {
                if (roundPlayedCount == SHOW_DIALOG_CHOOSE_TYPE_OF_SCORE_THRESHOLD &&
                        _preferences.getBoolean(KEY_SHOW_DIALOG_CHOOSE_TYPE_OF_SCORE_NEVER_SHOWN, true)) {
                    scheduleDialogChooseTypeOfScore();
                } else if (bagCount <= SHOW_BAG_CONTENT_TUTORIAL_UPPER &&
                        bagCount >= SHOW_BAG_CONTENT_TUTORIAL_LOWER) {
                    if (_preferences.getBoolean(KEY_SHOW_BAG_CONTENT_TUTORIAL_NEVER_SHOWN, true)) {
                        showTourGuideOnTargetView(_main.findViewById(R.id.bag), TourGuideType.SHOW_BAG_CONTENT);
                    } else if (_preferences.getBoolean(KEY_SCORE_SHEET_TUTORIAL_NEVER_SHOWN, true)) {
                        showTourGuideOnTargetView(_main.findViewById(R.id.score_sheet_tutorial_target), TourGuideType.SCORE_SHEET);
                    }
                }
            }
        }
    }

    /**
     * Shows the score-sheet tutorial on the final board unless that key was already cleared, here
     * or by an in-game score-sheet run, which clears this key as well.
     */
    public static void onSeeingBoardAtGameOver() {
        if (_preferences.getBoolean(KEY_SCORE_SHEET_TUTORIAL_AT_GAME_OVER_BOARD, true)) {
            showTourGuideOnTargetView(_main.findViewById(R.id.score_sheet_tutorial_target), TourGuideType.SCORE_SHEET);
        }
    }

    /**
     * Posts the dialog 2500 ms later and stores the runnable in _runnable so cancelTourGuide and
     * onDestroy can remove it.
     */
    private static void scheduleDialogChooseTypeOfScore() {
        CrashlyticsUtils.log(Log.INFO, TAG, "ScheduleDialogChooseTypeOfScore");
        _runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DialogChooseTypeOfScoreNotif.showDialog(_main);
                } catch (Exception e) {
                    CrashlyticsUtils.logException(e);
                    Log.e(TAG, "Error in scheduleDialogChooseTypeOfScore");
                    CrashlyticsUtils.log("Error in scheduleDialogChooseTypeOfScore");
                } finally {
                    // In finally, so the key is cleared even when showDialog throws and the dialog
                    // is not retried.
                    _preferences.edit().putBoolean(KEY_SHOW_DIALOG_CHOOSE_TYPE_OF_SCORE_NEVER_SHOWN, false).apply();
                }
            }
        };
        _handler.postDelayed(_runnable, DELAY_CHOOSE_SCORE_TYPE);
    }

    /* TourGuideType
     * Add here each kind of tutorial you add in the app. Use it to tailor TourGuide styles.
     */
    public enum TourGuideType {
        SHOW_BAG_CONTENT,
        SCORE_SHEET
    }

    /**
     * Builds a guide only when none exists: it prepares the animations, sets up the tooltip and
     * overlay for the given type, and posts a runnable that calls playOn on targetView after 6000
     * ms. The guide stays stored until cancelTourGuide, so calls made meanwhile only log an error.
     */
    public static void showTourGuideOnTargetView(final View targetView, TourGuideType type) {
        if (_tourGuide == null) {
            CrashlyticsUtils.log(Log.INFO, TAG, "TourGuide about to be shown. Type: " + type);
            _tourGuide = TourGuide.init(_main)
                    .with(TourGuide.Technique.Click);

            // The overlay fades in from 20% to full opacity over 200 ms; fillAfter keeps the final
            // alpha after the animation ends.
            final Animation enterAnimation = new AlphaAnimation(0.2f, 1f);
            enterAnimation.setDuration(200);
            enterAnimation.setFillAfter(true);

            final Animation exitAnimation = new AlphaAnimation(1f, 0f);
            exitAnimation.setDuration(200);
            exitAnimation.setFillAfter(true);

            // The tooltip enter animation comes from a resource; only its fill and interpolator
            // are set here.
            final Animation enterTipAnim = AnimationUtils.loadAnimation(_main, R.anim.anim_tutorial_show_bag_content_in);
            enterTipAnim.setFillAfter(true);
            enterTipAnim.setInterpolator(new AccelerateInterpolator());
            final Animation exitTipAnim = new AlphaAnimation(1f, 0f);
            exitTipAnim.setDuration(200); // Animates just like overlay exit seems to do
            exitTipAnim.setFillAfter(true);

            ToolTip toolTip = new ToolTip();
            Overlay overlay = new Overlay();

            switch (type) {
                case SCORE_SHEET:
                    toolTip.setTitle(_res.getString(R.string.tutorial_score_sheet_tooltip_title))
                            .setDescription(_res.getString(R.string.tutorial_score_sheet_tooltip_content))
                            .setGravity(Gravity.TOP | Gravity.RIGHT)
                            .setEnterAnimation(enterTipAnim)
                    ;

                    // A click on the overlay cancels the guide, which removes the pending runnable
                    // or cleans up a guide already shown.
                    overlay.disableClick(true)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "Click Overlay!");
                                    cancelTourGuide();
                                }
                            })
                            .setBackgroundColor(_res.getColor(R.color.tutorial_overlay))
                            .setStyle(Overlay.Style.Circle)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                            .enableFullHoleForwardTouchesToTargetView(_main.findViewById(R.id.layoutScores));
                    // Replaces the exit animation set just above with exitTipAnim, so the overlay
                    // uses the same 200 ms fade as the tooltip.
                    overlay.mExitAnimation = exitTipAnim;
                    _runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _thisGameHasTutorialShown = true;
                                _tourGuide.playOn(targetView);
                                Log.i(TAG, "PlayOn called!");
                                // Fires the target view's global-layout listeners right after
                                // playOn.
                                targetView.getViewTreeObserver().dispatchOnGlobalLayout();
                            } catch (Exception e) {
                                CrashlyticsUtils.logException(e);
                                Log.e(TAG, "Error while preparing the TourGuide");
                            } finally {
                                // In finally, so the flag is set and both score-sheet keys are
                                // cleared even when playOn throws; clearing the game-over key also
                                // stops onSeeingBoardAtGameOver from repeating it.
                                _tourGuideIsShowing = true;
                                SharedPreferences.Editor editor = _preferences.edit();
                                editor.putBoolean(KEY_SCORE_SHEET_TUTORIAL_NEVER_SHOWN, false);
                                editor.putBoolean(KEY_SCORE_SHEET_TUTORIAL_AT_GAME_OVER_BOARD, false);
                                editor.apply();
                            }
                        }
                    };
                    break;
                case SHOW_BAG_CONTENT:
                    toolTip.setTitle(_res.getString(R.string.tutorial_show_bag_content_title))
                            .setDescription(_res.getString(R.string.tutorial_show_bag_content_text))
                            .setGravity(Gravity.TOP | Gravity.RIGHT)
                            .setEnterAnimation(enterTipAnim)
                    ;

                    overlay.disableClick(true)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "Click Overlay!");
                                    cancelTourGuide();
                                }
                            })
                            .setBackgroundColor(_res.getColor(R.color.tutorial_overlay))
                            .setStyle(Overlay.Style.Circle)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                            .enableFullHoleForwardTouchesToTargetView(_main.findViewById(R.id.bag_img));
                    overlay.mExitAnimation = exitTipAnim;
                    _runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _thisGameHasTutorialShown = true;
                                _tourGuide.playOn(targetView);
                                Log.i(TAG, "PlayOn called!");
                                targetView.getViewTreeObserver().dispatchOnGlobalLayout();
                            } catch (Exception e) {
                                CrashlyticsUtils.logException(e);
                                Log.e(TAG, "Error while preparing the TourGuide");
                            } finally {
                                _tourGuideIsShowing = true;
                                SharedPreferences.Editor editor = _preferences.edit();
                                // Only the bag key is cleared, so the score-sheet tutorial stays
                                // eligible in a later game.
                                editor.putBoolean(KEY_SHOW_BAG_CONTENT_TUTORIAL_NEVER_SHOWN, false);
                                editor.apply();
                            }
                        }
                    };
                    break;
                default:
                    break;
            }

            // The tooltip and overlay built above are attached to the guide; no pointer is set.
            _tourGuide.setPointer(null)
                    .setToolTip(toolTip)
                    .setOverlay(overlay);


            // The delay starts here; until the runnable runs, _tourGuideIsShowing stays false.
            _handler.postDelayed(_runnable, SHOW_BAG_CONTENT_TUTORIAL_DELAY);
        } else {
            Log.e(TAG, "There is already an existing " + "tourGuide.");
        }
    }

    /**
     * Always removes the pending runnable and nulls _tourGuide so a new guide can be built.
     * cleanUp runs only if the guide was played; a NullPointerException still resets the showing
     * flag, while other exceptions are logged and leave it true.
     */
    public static void cancelTourGuide() {
        _handler.removeCallbacks(_runnable);
        if (_tourGuideIsShowing) {
            try {
                _tourGuide.cleanUp();
                _tourGuideIsShowing = false;
            } catch (NullPointerException e) {
                CrashlyticsUtils.logException(e);
                _tourGuideIsShowing = false;
            } catch (Exception e) {
                CrashlyticsUtils.logException(e);
            }
        }
        _tourGuide = null;
    }
}
