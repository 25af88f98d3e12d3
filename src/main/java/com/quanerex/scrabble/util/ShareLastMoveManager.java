/*
 * Captures the board from the game screen and builds a share dialog that pairs that image with a
 * best-word message. The dialog offers three actions: a generic Android share sheet, a Facebook
 * ShareButton and a decline button. The constructor does the capture and dialog setup and
 * initialises the Facebook SDK when needed. The heavier work runs each time the dialog is shown:
 * the dialog's content wrapper is snapshotted into _photo, which becomes the Facebook share
 * content and is written as a JPEG to the app's external files directory; the generic share button
 * later reads that file through a FileProvider URI. Once shown, any dismissal of the dialog hands
 * control back to the game through scheduleDroidPlayOrTeacherLesson(false).
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.definitions.Utilities;
import com.quanerex.scrabble.classicwords.BoardView;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;
import com.quanerex.scrabble.util.dialog.DefaultDialog;
import com.quanerex.scrabble.util.dialog.DialogShareLastMoveContentButton;
import com.quanerex.scrabble.util.toast.DefaultToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class ShareLastMoveManager {
    public static final String KEY_SHARE_LAST_MOVE = "share_last_move";

    public static final String TAG = "CW_ShareLastMove";

    /**
     * Shared by every button and Facebook callback to log share events.
     */
    final FirebaseAnalytics _firebaseAnalytics;

    /**
     * Built once in the constructor, and stays null when the constructor returns early on a
     * negative board offset.
     */
    DefaultDialog _shareLastMoveDialog;

    public static final int SCORE_SHRESHOLD = 50;
    public static final int SCORE_SHARESHOLD_LOW_SKILL = 30;

    /**
     * Board-only crop of the screen capture, shown inside the dialog next to the message.
     */
    private Bitmap _board;
    private CharSequence _message;

    /**
     * File name under the app's external files directory; the onShow handler writes this file and
     * the generic share button attaches it, so both must use this same name.
     */
    public static final String SHARE_SCREENSHOT_FILE = "share_screenshot.jpg";
    /**
     * Request code passed with the share chooser to startActivityForResult.
     */
    public static final int REQUEST_SHARE_EMAIL = 23;
    /**
     * Snapshot of the dialog's content wrapper, taken on show and used both as the Facebook photo
     * and as the saved JPEG.
     */
    Bitmap _photo;

    /**
     * bestWord and bestWordScore fill the message shown with the board image.
     */
    public ShareLastMoveManager(RelativeLayout gameActivityMainLayout,
            final GameActivity gameActivity, String bestWord, int bestWordScore) {

        _firebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);

        // Take a screenshot of the full screen
        gameActivityMainLayout.setDrawingCacheEnabled(true);
        // The bitmap is copied before the cache is disabled, because disabling the drawing cache
        // releases the cached bitmap.
        Bitmap completeScreen = Bitmap.createBitmap(gameActivityMainLayout.getDrawingCache());
        gameActivityMainLayout.setDrawingCacheEnabled(false);

        View rack = gameActivity.findViewById(R.id.rack);
        int heightOfBottomPart = rack.getHeight();
        BoardView board = (BoardView) gameActivityMainLayout.findViewById(R.id.board);
        int alpha = board.getLeft();
        int delta = board.getTop();
        // The board's left and top are its offsets inside the main layout and serve as the crop
        // origin; a negative offset would make createBitmap throw, so the constructor logs it and
        // returns without building a dialog.
        if (alpha < 0 || delta < 0) {
            CrashlyticsUtils.logException(new Exception("Share Last Move Screenshet dimensions exception"));
            return;
        }

        // Crops a board-sized rectangle at the board's offset; for example, a 720x720 board at
        // left 0 and top 150 takes rows 150 to 869 and columns 0 to 719 of the capture.
        _board = Bitmap.createBitmap(completeScreen, alpha, delta,
                board.getWidth(), board.getHeight());

        _message = SpannableBuilder.createBuilder(new String[] {
                bestWord, String.valueOf(bestWordScore) },
                SpannableBuilder.Type.SHARE_LAST_MOVE_BEST_WORD);

        // The SDK is initialised with the client token before any ShareButton in the dialog
        // content is used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setClientToken(gameActivity.getString(R.string.facebook_client_token));
            FacebookSdk.sdkInitialize(gameActivity);
        }

        // Button index 1 is the generic share action and index 2 is the decline action;
        // prepareButton reads the default shared preferences.
        final DialogShareLastMoveContentButton shareLastMoveContentButton = new DialogShareLastMoveContentButton(
                gameActivity)
                .prepareContent(_message, _board)
                .prepareButton(PreferenceManager.getDefaultSharedPreferences(gameActivity))
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("image/*");

                        // Reads the JPEG written by the onShow handler; getUriForFile throws if
                        // the authority string names no registered FileProvider.
                        File file = new File(gameActivity.getExternalFilesDir(null),
                                SHARE_SCREENSHOT_FILE);
                        Uri uri = FileProvider.getUriForFile(gameActivity,
                                gameActivity.getString(R.string.file_provider_authority), file);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                gameActivity.getString(R.string.share_last_move_subject));
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                gameActivity.getString(R.string.share_last_move_body));

                        // The activity receives the chooser result under REQUEST_SHARE_EMAIL; this
                        // class's onActivityResult() then dismisses the dialog.
                        gameActivity.startActivityForResult(
                                Intent.createChooser(sharingIntent,
                                        gameActivity
                                                .getString(R.string.share_last_move_application_chooser_title)),
                                REQUEST_SHARE_EMAIL);

                        Utilities.logFirebaseButtonEvent(_firebaseAnalytics, "share_move_btn",
                                "Share Move(generic)", "button_clicked");
                    }

                }, 1)
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only dismisses the dialog; the dismiss listener set in onShow
                        // then resumes the game.
                        dialog.dismiss();
                        Utilities.logFirebaseButtonEvent(_firebaseAnalytics,
                                "share_move_not_now_btn", "Refuse Share Move", "button_clicked");

                    }
                }, 2);

        _shareLastMoveDialog = new DefaultDialog.Builder(gameActivity)
                .setTitle(gameActivity.getString(R.string.dialog_share_last_move_title))
                .setCustomDialogContentButton(shareLastMoveContentButton)
                .create();

        // Set this callback when the dialog is opening
        _shareLastMoveDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Runs each time the dialog is shown, after its views exist; any exception is
                // logged and the game is resumed with scheduleDroidPlayOrTeacherLesson(true)
                // instead of waiting for a dismissal.
                try {
                    // Warn the user when the Facebook app is not available
                    if (!detectFacebookApp(gameActivity)) {
                        // When no Facebook-capable app is found, the replacement button only shows
                        // a warning toast.
                        View button = _shareLastMoveDialog
                                .findViewById(R.id.replacement_share_on_facebook);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DefaultToast.makeText(
                                        gameActivity,
                                        gameActivity
                                                .getString(R.string.facebook_not_available_warning),
                                        3500, DefaultToast.ColorType.ORANGE).show();
                            }
                        });

                    }

                    // Registered on show, so any later dismissal, whether from a button, a
                    // Facebook callback or the activity result, hands play back to the game.
                    _shareLastMoveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            gameActivity.scheduleDroidPlayOrTeacherLesson(false);
                        }
                    });

                    final LinearLayout title = (LinearLayout) _shareLastMoveDialog
                            .findViewById(R.id.title_share_last_move);
                    ShareButton shareButton = (ShareButton) _shareLastMoveDialog
                            .findViewById(R.id.share_on_facebook);

                    final View wrapper = _shareLastMoveDialog
                            .findViewById(R.id.wrapper_share_last_move);

                    // The wrapper must already be laid out for its drawing cache to be non-null;
                    // when it is null the dialog is closed and the dismiss listener registered
                    // just above resumes the game.
                    wrapper.setDrawingCacheEnabled(true);

                    if (wrapper.getDrawingCache() == null) {
                        CrashlyticsUtils.logException(new Exception(
                                "getDrawingCache() returned null -> cannot share last word"));
                        _shareLastMoveDialog.dismiss();
                        return;
                    }
                    // The bitmap is copied before the cache is disabled, for the same reason as
                    // the screen capture in the constructor.
                    _photo = Bitmap.createBitmap(wrapper.getDrawingCache());
                    wrapper.setDrawingCacheEnabled(false);

                    SharePhoto photo = new SharePhoto.Builder().setBitmap(_photo).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                            .build();

                    shareButton.setShareContent(content);
                    // Results arrive through the activity's callback manager; every outcome closes
                    // the dialog and logs its own analytics event.
                    shareButton.registerCallback(gameActivity._callbackManager,
                            new FacebookCallback<Sharer.Result>() {

                                @Override
                                public void onCancel() {
                                    _shareLastMoveDialog.dismiss();
                                    Utilities.logFirebaseButtonEvent(_firebaseAnalytics,
                                            "share_move_fb_cancel", "Share FB Cancel",
                                            "generic_event");
                                }

                                @Override
                                public void onError(FacebookException error) {

                                    // Error is the only outcome that also shows a toast and sends
                                    // the exception itself to Crashlytics.
                                    DefaultToast.makeText(
                                            gameActivity,
                                            gameActivity
                                                    .getString(R.string.facebook_post_error),
                                            3500, DefaultToast.ColorType.ORANGE).show();
                                    Log.d(TAG, "[Facebook] Error while sharing the content");
                                    CrashlyticsUtils.logException(error);
                                    _shareLastMoveDialog.dismiss();
                                    Utilities.logFirebaseButtonEvent(_firebaseAnalytics,
                                            "share_move_fb_error", "Share FB Error",
                                            "generic_event");
                                }

                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    handleSuccess(result);
                                }

                                private void handleSuccess(Sharer.Result result) {
                                    _shareLastMoveDialog.dismiss();
                                    Utilities.logFirebaseButtonEvent(_firebaseAnalytics,
                                            "share_move_fb_success", "Share FB Success",
                                            "generic_event");

                                }

                            });

                    // Save the screenshot on the external storage
                    File file = new File(gameActivity.getExternalFilesDir(null),
                            SHARE_SCREENSHOT_FILE);
                    // Overwrites the same file on every show, so the generic share always sends
                    // the latest snapshot; a write failure falls into the catch below.
                    OutputStream fOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedStream = new BufferedOutputStream(fOutputStream);

                    // Compress image
                    _photo.compress(Bitmap.CompressFormat.JPEG, 90, bufferedStream);

                    // Flushing the buffer before closing the underlying stream makes the
                    // compressed bytes reach the file; the JPEG quality is 90 out of 100.
                    bufferedStream.flush();
                    fOutputStream.close();

                    // Hidden only after _photo was captured and saved, so hiding it cannot change
                    // the shared image; the portrait resize below waits for the layout pass this
                    // triggers.
                    title.setVisibility(View.GONE);

                    // Only portrait mode resizes: the listener waits for a layout pass in which
                    // the title is gone, removes itself so it runs only once, and then shrinks the
                    // board image.
                    if (gameActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Log.d(TAG, "Portrait Mode: Resize if necessary");
                        ViewTreeObserver vto = title.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (title.getVisibility() == View.GONE) {
                                    Log.d(TAG, "Title has Gone!");
                                    title.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    resizeScreenshotToFitDialog(gameActivity.getResources());

                                }

                            }
                        });
                    }
                    else { // We shouldn't have to resize the image to fit the
                           // dialog
                        Log.d(TAG, "Landscape Mode: Don't resize");
                    }

                } catch (Exception e) {
                    CrashlyticsUtils.logException(e);
                    gameActivity.scheduleDroidPlayOrTeacherLesson(true);
                }

            }
        });

    }

    /**
     * Looks for any activity that accepts a plain-text ACTION_SEND and whose package name contains
     * "facebook", ignoring case; an empty query result gives false.
     */
    final boolean detectFacebookApp(final GameActivity gameActivity) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");

        final PackageManager packageManager = gameActivity.getBaseContext().getPackageManager();
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : resolveInfo) {
            if (info.activityInfo.packageName.toLowerCase().contains("facebook")) {
                // contains facebook
                return true;
            }

        }
        // doesn't contain facebook
        return false;
    }

    // We determine skill level based on the number of bingos per game played:
    // High skill -> at least one bingo every 3 games
    public static boolean isHighSkill(int numberOfBingosInLastMove, Context context) {
        // A fresh StatsManager restores the stored stats on each call. The ratio uses integer
        // division: 7 games and 2 bingos give 7/2 = 3, which is high skill, while 8 games and 2
        // bingos give 4, which is low skill. Zero bingos returns before the division, so it never
        // divides by zero.
        StatsManager statsManager = new StatsManager(context, false);
        statsManager.restoreRawStatsFromPrefs();

        // We consider that the number of games played include the current game
        int nbGamesIncludeThisGame = statsManager._nbGamesPlayed + 1;

        int nbBingosPlusLatestBingo = statsManager._nbBingos + numberOfBingosInLastMove;

        // No bingo at all yet
        if (nbBingosPlusLatestBingo == 0) {
            Log.d("ShareLastMove", "[Check] Low Skill");
            return false;
        }

        if (nbGamesIncludeThisGame / nbBingosPlusLatestBingo <= 3) {
            Log.d("ShareLastMove", "[Check] High Skill");
            return true;
        }
        else {
            Log.d("ShareLastMove", "[Check] Low Skill");
            return false;

        }

    }

    /**
     * Returns null when the constructor returned early.
     */
    public DefaultDialog getDialog() {
        return _shareLastMoveDialog;
    }

    public boolean isShowing() {
        return _shareLastMoveDialog.isShowing();
    }

    /**
     * Called after the share chooser returns; the null check covers a constructor that returned
     * before building the dialog.
     */
    public void onActivityResult() {
        if (_shareLastMoveDialog != null) {
            _shareLastMoveDialog.dismiss();
        }
    }

    /**
     * Compares the wrapper's laid-out height with the dialog's maximum content height. Only when
     * the wrapper is taller does it size the screenshot to a square whose side is that maximum
     * minus three content intervals and the measured heights of the two text views.
     */
    public void resizeScreenshotToFitDialog(Resources resources) {

        Log.d(TAG, "Resize the screenshot to fit the dialog");
        LinearLayout wrapper = (LinearLayout) _shareLastMoveDialog
                .findViewById(R.id.wrapper_share_last_move);

        ImageView screenshot = (ImageView) _shareLastMoveDialog
                .findViewById(R.id.screenshot_share_last_move);

        Log.d(TAG, "Wrapper Height: " + wrapper.getHeight() + "    Dialog Maximum Height: "
                + _shareLastMoveDialog.getContentMaximumHeight(true));
        if (wrapper.getHeight() > _shareLastMoveDialog.getContentMaximumHeight(true)) {
            Log.d(TAG,
                    "Need to reduce the size of Board in order to fit the image to the dialog");

            // Reduce the size so it can fit the content dialog height
            int spec = View.MeasureSpec.UNSPECIFIED;
            // UNSPECIFIED specs measure each view at its natural size, ignoring the dialog's
            // constraints.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, spec);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, spec);
            screenshot.measure(widthMeasureSpec, heightMeasureSpec);
            int height = screenshot.getMeasuredHeight();

            TextView title = (TextView) _shareLastMoveDialog
                    .findViewById(R.id.description_share_last_move);
            TextView subtitle = (TextView) _shareLastMoveDialog
                    .findViewById(R.id.text_share_last_move);

            title.measure(widthMeasureSpec, heightMeasureSpec);
            subtitle.measure(widthMeasureSpec, heightMeasureSpec);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) screenshot.getLayoutParams();

            Log.d(TAG, "Original Height: " + height);

            // Example: a 1000 px maximum, a 16 px interval and texts of 60 px and 40 px give a
            // side of 1000 - 48 - 60 - 40 = 852 px; width and height get the same value.
            layoutParams.width = layoutParams.height = _shareLastMoveDialog
                    .getContentMaximumHeight(true)
                    - (3 * resources
                            .getDimensionPixelSize(R.dimen.default_dialog_content_interval))
                    - title.getMeasuredHeight() - subtitle.getMeasuredHeight();

            Log.d(TAG, "New Height: " + layoutParams.width);

            // Setting the params again requests a new layout with the smaller image.
            screenshot.setLayoutParams(layoutParams);
        }
        else {
            Log.d(TAG, "Don't need to reduce the size of Board to fit the dialog");
        }
    }

    /**
     * Shows the dialog; its onShow listener then takes the snapshot and writes the file.
     */
    public void show() {
        _shareLastMoveDialog.show();
    }
}
