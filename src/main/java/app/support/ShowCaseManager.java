/*
 * Runs the onboarding prompts on the game screen. After a turn it may show a score-type dialog, or
 * a TourGuide spotlight on the bag or on the score sheet, and it removes them again when the
 * activity goes away. All state is static and shared, so init must run before onTurnResult or
 * showGameOverTutorial, and detach clears it only for the activity that was registered. Nothing is
 * shown directly: a delayed Runnable on the shared handler submits a ShowCaseTask to
 * PromptManager. That task reports READY only while the activity can take a prompt and no tutorial
 * is active. When it is presented, it plays the tour, marks the tutorial active and clears a
 * preference flag so the same showcase is not offered again.
 */
package app.support;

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

import dialog.ScoreDialog;
import game.PromptManager;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/*
 * Manages TourGuide tutorial overlays for the game screen.
 */
public abstract class ShowCaseManager {
    /**
     * Picks which tooltip text and overlay hole showTourGuide builds, and which preference flags
     * are cleared once it is presented.
     */
    public enum ShowCaseType{
        SHOW_BAG_CONTENT, SCORE_SHEET
    }

    /**
     * Set by init and cleared by detach. Most methods dereference it without a null check, so they
     * rely on init having run first.
     */
    private static GameActivity activity;
    private static Handler handler;
    /**
     * Holds the Runnable most recently handed to the handler. Each schedule call overwrites it, so
     * removeCallbacks in dismissTutorial and detach cancels only the latest one.
     */
    private static Runnable pendingRunnable;
    private static Resources resources;
    private static TourGuide tourGuide;
    private static SharedPreferences preferences;
    /**
     * Set only when a showcase task is presented, and reset by dismissTutorial. While it is true,
     * isActivityReady is false, so queued tasks wait.
     */
    private static boolean tutorialActive;
    /**
     * When true, selectTutorial skips the PromptManager check and alternates between the bag and
     * score-sheet tours on each turn.
     */
    private static boolean tutorialCycling;
    /**
     * Remembers which tour the alternating mode showed last. For example, false leads to the bag
     * tour and flips it to true, so the next turn shows the score sheet.
     */
    private static boolean showingBagTutorial;

    /**
     * Checks if Tutorial Prompt can be shown
     * @return true if tutorial can be shown, false if not
     */
    static boolean canShowTutorial() {
        // Package-visible view of the same readiness rule that ShowCaseTask.checkState uses.
        return isActivityReady();
    }

    /**
     * Cancels a pending delayed showcase and tears down a visible tour. tourGuide is always nulled
     * at the end, so the next showTourGuide call builds a new one.
     */
    public static void dismissTutorial() {
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if(tutorialActive) {
            CrashLogger.logMessage(Log.INFO, "CW_ShowCase", "Tutorial closed");
            try {
                tourGuide.cleanUp();
                tutorialActive = false;
            } catch (NullPointerException e) {
                CrashLogger.recordError(e);
                tutorialActive = false;
            } catch (Exception e) {
                CrashLogger.recordError(e);
            }
        }
        tourGuide = null;
    }
    /**
     * Compares by reference, so a stale destroy callback from an older activity instance does not
     * close the current tutorial.
     */
    public static void onActivityDestroyed(GameActivity destroyed) {
        if (activity == destroyed) {
            dismissTutorial();
        }
    }
    /**
     * Must be called before any other method here. It also resets tutorialActive, so a tour left
     * from a previous activity no longer blocks prompts.
     */
    public static void init(GameActivity a, Handler h, Runnable r, Resources res) {
        activity = a;
        handler = h;
        pendingRunnable = r;
        resources = res;
        // All tutorial flags below live in this private preference file. Each one defaults to
        // true, meaning the prompt has not been shown yet.
        preferences = a.getSharedPreferences("showcase_preference", Context.MODE_PRIVATE);
        tutorialActive = false;
    }

    /**
     * Prompts may appear only on a live, foreground, idle activity, and only when no other
     * tutorial is already showing.
     */
    private static boolean isActivityReady() {
        return activity != null
                && !activity.isFinishing()
                && activity.isInForeground()
                && !activity.isBusy()
                && !tutorialActive;
    }

    public static boolean isTutorialActive() {
        return tutorialActive;
    }

    /**
     * Ignores calls from an activity other than the registered one. It does not touch tourGuide or
     * tutorialActive; only the activity-bound references are dropped.
     */
    public static void detach(GameActivity a) {
        if (activity != a) {
            return;
        }
        try {
            if (handler != null && pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        } catch (Exception ignored) {
        }
        activity = null;
        handler = null;
        pendingRunnable = null;
        resources = null;
        preferences = null;
    }

    /**
     * Wraps selectTutorial so that any failure in picking a tutorial is logged and never
     * propagates to the turn-handling caller.
     */
    public static void onTurnResult(int playerScore, int turnNumber) {
        try {
            selectTutorial(playerScore, turnNumber);
        } catch(Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Relies on init having run, because preferences and activity are used without null checks. A
     * null tag is passed because this prompt is not tied to a turn context.
     */
    public static void showGameOverTutorial() {
        if (preferences.getBoolean("key_score_sheet_tutorial_at_game_over_board", true)) {
            showTourGuide(activity.findViewById(R.id.score_sheet_tutorial_target),
                    ShowCaseType.SCORE_SHEET, null);
        }
    }

    /**
     * Ordering matters here: from turn 6 on, the unseen score-type dialog wins over everything
     * else. Otherwise a player score of 14 to 21 inclusive triggers the bag tour first and the
     * score sheet tour once the bag has been seen. For example, score 17 on turn 3 shows the bag,
     * and score 22 shows nothing.
     */
    private static void selectTutorial(int playerScore, int turnNumber) {
        if(activity == null || !activity.gameInProgress) {
            return;
        }
        String evalContext = activity.getPromptContext();

        // The context string is passed on as the tag of the submitted prompt, so PromptManager can
        // check and attribute it the same way.
        if(!tutorialCycling && PromptManager.getInstance().canShow(evalContext)) {
            if (turnNumber >= 6 && preferences.getBoolean("dialog_choose_type_score_never_shown", true)) {
                        scheduleScoreTypeDialog(evalContext);
                    } else if (playerScore <= 21 && playerScore >= 14) {
                        if(preferences.getBoolean("show_bag_content_switch", true)) {
                            showTourGuide(activity.findViewById(R.id.bag),
                                    ShowCaseType.SHOW_BAG_CONTENT, evalContext);
                        } else if(preferences.getBoolean("key_score_sheet_tutorial_never_shown", true)) {
                            showTourGuide(activity.findViewById(R.id.score_sheet_tutorial_target),
                                    ShowCaseType.SCORE_SHEET, evalContext);
                        }
                    }
        } else if (tutorialCycling) {
            if(!showingBagTutorial){
                showingBagTutorial = true;
                showTourGuide(activity.findViewById(R.id.bag),
                        ShowCaseType.SHOW_BAG_CONTENT, null);
            } else {
                showingBagTutorial = false;
                showTourGuide(activity.findViewById(R.id.score_sheet_tutorial_target),
                        ShowCaseType.SCORE_SHEET, null);
            }
        }
    }

    /**
     * Waits 2.5 seconds, then queues the dialog through PromptManager rather than showing it
     * immediately.
     */
    private static void scheduleScoreTypeDialog(final String tag) {
        CrashLogger.logMessage(Log.INFO, "CW_ShowCase", "ScheduleDialogChooseTypeOfScore");
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                PromptManager.getInstance().submit(new ShowCaseTask(tag) {
                    @Override
                    public String describe() { return "score_display_choice"; }

                    @Override
                    void execute() {
                        try {
                            ScoreDialog.show(activity);

                        } catch (Exception e) {
                            CrashLogger.recordError(e);
                            Log.e("CW_ShowCase","Error in scheduleDialogChooseTypeOfScore");
                            CrashLogger.logBreadcrumb("Error in scheduleDialogChooseTypeOfScore");
                        } finally {
                            // Runs in finally, so the dialog is marked as shown even when
                            // ScoreDialog.show throws, and it will not be retried.
                            if (preferences != null) {
                                preferences.edit().putBoolean("dialog_choose_type_score_never_shown", false).apply();
                            }
                        }
                    }
                });
            }
        };
        handler.postDelayed(pendingRunnable, 2500);
    }

    /**
     * Only one tour can exist at a time: a second call while tourGuide is set only logs an error.
     * The tour is configured now but played 6 seconds later through the prompt queue.
     */
    public static void showTourGuide(final View target, ShowCaseType type, final String tag) {
        if (tourGuide == null) {
            CrashLogger.logMessage(Log.INFO, "CW_ShowCase", "TourGuide about to be shown. Type: " + type);
            tourGuide = TourGuide.init(activity)
                    .with(TourGuide.Technique.Click);

            Animation enterAnimation = new AlphaAnimation(0.2f, 1f);
            enterAnimation.setDuration(200);
            enterAnimation.setFillAfter(true);

            Animation exitAnimation = new AlphaAnimation(1f, 0.0f);
            exitAnimation.setDuration(200);
            exitAnimation.setFillAfter(true);

            // The tooltip slides in with this resource animation, while the overlay fades in and
            // out over 200 ms.
            Animation slideDownAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.anim_tutorial_show_bag_content_in);
            slideDownAnimation.setFillAfter(true);
            slideDownAnimation.setInterpolator(new AccelerateInterpolator());

            Animation hintOverlayFadeOut = new AlphaAnimation(1f, 0.0f);
            hintOverlayFadeOut.setDuration(200);
            hintOverlayFadeOut.setFillAfter(true);

            ToolTip tooltip = new ToolTip();
            Overlay overlay = new Overlay();

            switch (type) {
                case SHOW_BAG_CONTENT:
                    tooltip.setTitle(resources.getString(R.string.tutorial_show_bag_content_title))
                            .setDescription(resources.getString(R.string.tutorial_show_bag_content_text))
                            .setGravity(Gravity.TOP | Gravity.RIGHT)
                            .setEnterAnimation(slideDownAnimation);

                    // Clicking the dimmed overlay dismisses the tutorial. The full hole forwards
                    // touches on the bag image, so the user can still tap the bag itself.
                    overlay.disableClick(true).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("CW_ShowCase", "Click Overlay!");
                                    dismissTutorial();
                                }
                            })
                            .setBackgroundColor(resources.getColor(R.color.tutorial_overlay))
                            .setStyle(Overlay.Style.Circle)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                            .enableFullHoleForwardTouchesToTargetView(activity.findViewById(R.id.bag_img));

                    // Replaces the exit animation set just above with a separate fade-out instance
                    // by assigning the field directly.
                    overlay.mExitAnimation = hintOverlayFadeOut;

                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            runShowCase(new ShowCaseTask(tag) {
                                @Override
                                public String describe() { return "tutorial_bag_content"; }

                                @Override
                                void execute() {
                                try {
                                    tourGuide.playOn(target);
                                    Log.i("CW_ShowCase", "PlayOn called!");
                                    target.getViewTreeObserver().dispatchOnGlobalLayout();
                                } catch (Exception e) {
                                    CrashLogger.recordError(e);
                                    Log.e("CW_ShowCase", "Error while preparing the TourGuide");
                                } finally {
                                    // Set in finally, so a failed playOn still counts as active
                                    // and still clears the flag. Afterwards, dismissTutorial is
                                    // the only way to clear it.
                                    tutorialActive = true;
                                    if (preferences != null) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("show_bag_content_switch", false);
                                        editor.apply();
                                    }
                                }
                                }
                            });
                        }
                    };
                    break;
                case SCORE_SHEET:
                    tooltip.setTitle(resources.getString(R.string.tutorial_score_sheet_tooltip_title))
                            .setDescription(resources.getString(R.string.tutorial_score_sheet_tooltip_content))
                            .setGravity(Gravity.TOP | Gravity.RIGHT)
                            .setEnterAnimation(slideDownAnimation);

                    overlay.disableClick(true).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("CW_ShowCase", "Click Overlay!");
                                    dismissTutorial();
                                }
                            })
                            .setBackgroundColor(resources.getColor(R.color.tutorial_overlay))
                            .setStyle(Overlay.Style.Circle)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                            .enableFullHoleForwardTouchesToTargetView(activity.findViewById(R.id.layoutScores));

                    overlay.mExitAnimation = hintOverlayFadeOut;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            runShowCase(new ShowCaseTask(tag) {
                                @Override
                                public String describe() {
                                    return "tutorial_score_sheet";
                                }

                                @Override
                                void execute() {
                                    try {
                                        tourGuide.playOn(target);
                                        Log.i("CW_ShowCase", "PlayOn called!");
                                        target.getViewTreeObserver().dispatchOnGlobalLayout();
                                    } catch (Exception e) {
                                        CrashLogger.recordError(e);
                                        Log.e("CW_ShowCase", "Error while preparing the TourGuide");
                                    } finally {
                                        tutorialActive = true;
                                        if (preferences != null) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // Seeing the score sheet tour once also suppresses the
                                            // game-over version of it.
                                            editor.putBoolean("key_score_sheet_tutorial_never_shown", false);
                                            editor.putBoolean("key_score_sheet_tutorial_at_game_over_board", false);
                                            editor.apply();
                                        }
                                    }
                                }
                            });
                        }
                    };
                    break;
                default:
                    break;
            }

            // No pointer is drawn; the tooltip and the circular overlay hole mark the target.
            tourGuide.setPointer(null).setToolTip(tooltip).setOverlay(overlay);
            handler.postDelayed(pendingRunnable, 6000);

        } else {
            Log.e("CW_ShowCase", "There is already an existing tourGuide.");
        }
    }

    /**
     * present sets finished, so finished is true after submit only if PromptManager presented the
     * task within that call. Otherwise tourGuide is cleared, and a later showTourGuide may build a
     * fresh tour while the queued task still refers to the field when it finally runs.
     */
    private static void runShowCase(ShowCaseTask task) {
        PromptManager.getInstance().submit(task);
        // Drop the tour guide when the task was not presented right away
        if(!task.finished) {
            tourGuide = null;
        }
    }

    /**
     * A prompt at onboarding priority whose readiness follows isActivityReady, and whose
     * presentation is delegated to execute.
     */
    private static abstract class ShowCaseTask extends PromptManager.Prompt {
        boolean finished = false;

        /**
         * Reads the prompt host from the current activity when the task is created. It passes null
         * if detach has already run.
         */
        ShowCaseTask(String tag) {
            super(PromptManager.PromptPriority.ONBOARDING,
                    activity != null ? activity.getPromptHost() : null,
                    tag,
                    false);
        }

        /**
         * WAIT while another tutorial is active or the activity is busy, finishing or in the
         * background.
         */
        @Override
        public PromptManager.PromptState checkState() {
            return isActivityReady() ? PromptManager.PromptState.READY : PromptManager.PromptState.WAIT;
        }

        /**
         * finished is set before execute runs, so runShowCase sees it even if execute throws.
         */
        @Override
        public void present() {
            finished = true;
            execute();
        }

        abstract void execute();
    }
}
