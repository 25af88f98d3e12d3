/*
 * Builds and runs the dialog that lets a player share their last move. The constructor captures
 * the game layout, crops the board into lastMoveBitmap and builds the share text. It then makes
 * sure the Facebook SDK is initialized, assembles the content view with its two button listeners,
 * and wraps it in a DefaultDialog. When the dialog appears, onShow takes a screenshot of the
 * dialog's wrapper view, sets it as the Facebook share content and writes it as a JPEG for the
 * generic share intent. In portrait it also shrinks the board image once the title is hidden. Each
 * dismissal goes through endSharing, which tells the activity that sharing is over at most once.
 */
package app.support;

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
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.scrabble.classicwords.BoardView;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import app.definitions.NetworkUtils;

import dialog.DefaultDialog;

import toast.DefaultToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareLastMoveDialog{

    /**
     * Ids passed to setButtonListener to pick which button each listener serves.
     */
    private static final int PLAY_OPTION = 1, CANCEL_OPTION = 2;
    private static final String TAG = "CW_ShareLastMove";

    private DefaultDialog dialog;
    private CharSequence shareText;
    private Bitmap screenshot;
    private Bitmap lastMoveBitmap;
    /**
     * Set by the first endSharing call; every later call returns early.
     */
    private boolean sharingStarted;

    /**
     * Assigned first because a final field must be set on every path, including the early return
     * after a bad board position.
     */
    private final FirebaseAnalytics analytics;


    /**
     * Does nothing when the constructor returned early and no dialog was built.
     */
    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public ShareLastMoveDialog(RelativeLayout gamePlayLayout, final GameActivity activity, String bestWord, int playScore) {

        analytics = FirebaseAnalytics.getInstance(activity);

        // Prepare the gamePlayLayout for the share calculations
        gamePlayLayout.setDrawingCacheEnabled(true);
        // The layout is captured while its drawing cache is enabled, and the cache is turned off
        // again right after.
        Bitmap gamePlayBitmap = Bitmap.createBitmap(gamePlayLayout.getDrawingCache());
        gamePlayLayout.setDrawingCacheEnabled(false);

        BoardView boardView = gamePlayLayout.findViewById(R.id.board);


        // getLeft and getTop are the board's offsets inside its parent and serve as the crop
        // origin in the layout bitmap.
        int x = boardView.getLeft();
        int y = boardView.getTop();

        // Extract the board on the bitmap
        if(x >= 0 && y >= 0) {
            // Example: a 1080x1080 board at left 0, top 120 takes the region from x 0 to 1079 and
            // from y 120 to 1199 of the layout bitmap.
            lastMoveBitmap = Bitmap.createBitmap(gamePlayBitmap, x, y, boardView.getWidth(), boardView.getHeight());
        }
        else {
            CrashLogger.recordError(new Exception("Share Last Move Screenshet dimensions exception"));
            // Returns before the dialog is built, so dialog stays null on this path; show and
            // dismiss check for that, and the game goes on at once.
            endSharing(activity, false);
            return;
        }

        // Build the share text
        String[] values = {bestWord, String.valueOf(playScore)};
        // Values are passed in the order best word, then score as text.
        shareText = MessageSpans.build(values, MessageSpans.MessageType.SHARE_LAST_MOVE_BEST_WORD);

        
        // configure dialog properties
        if(!FacebookSdk.isInitialized()) {

            // The client token must be set before sdkInitialize; both steps are skipped when the
            // SDK is already running.
            FacebookSdk.setClientToken(activity.getString(R.string.facebook_client_token));
            FacebookSdk.sdkInitialize(activity);
        }

        dialog.ShareLastMoveDialog shareContent = new dialog.ShareLastMoveDialog(activity)

                // configure share content
                .setLastMove(shareText, lastMoveBitmap)

                .setTurnOffOption(PreferenceManager.getDefaultSharedPreferences(activity))
                .setButtonListener(new DialogInterface.OnClickListener() {
                    // Generic share: attaches the JPEG that onShow wrote, so the file exists only
                    // if onShow got that far before this click.
                    public void onClick(DialogInterface dialog, int option) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");

                            File imagePath = new File(activity.getExternalFilesDir(null), "share_screenshot.jpg");
                            // The authority string comes from resources and has to match a
                            // FileProvider declared for this app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), imagePath);

                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_last_move_body));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_last_move_subject));
                            // The read grant lets the chosen app open the content URI without
                            // storage access of its own.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The chooser's result comes back to the activity with request code
                            // 23.
                            activity.startActivityForResult(
                                    Intent.createChooser(shareIntent, activity.getString(R.string.share_last_move_application_chooser_title)), 23
                            );

                            // Log the event
                            NetworkUtils.logSelectContent(
                                    analytics,
                                    "share_move_btn",
                                    "Share Move(generic)",
                                    "button_clicked"
                            );

                            // Counts as shared as soon as the chooser is launched, whether or not
                            // the other app completes the share.
                            activity.onLastMoveShared();
                    }
                }, PLAY_OPTION)
                .setButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing fires the dismiss listener set below, which ends sharing
                        // without unlocking the drawer.
                        dialog.dismiss();
                        NetworkUtils.logSelectContent(analytics, "share_move_not_now_btn", "Refuse Share Move", "button_clicked");
                    }
                }, CANCEL_OPTION);

        this.dialog = new DefaultDialog.Builder(activity)
                .setLabel("share_last_move")
                .setTitle(activity.getString(R.string.dialog_share_last_move_title))
                .setCustomContent(shareContent)
                .build();

        // Every dismissal lands here, including the Cancel button, the Facebook callbacks and the
        // failure paths in onShow. The guard in endSharing turns repeat calls into no-ops.
        this.dialog.setOnDismissListener(dialog -> endSharing(activity, false));

        // Make the share and resize computations once the dialog has been displayed
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            // Any exception in the show-time work records the error, ends sharing with the drawer
            // unlocked, and closes the dialog.
            try {

                // With no Facebook app found, the replacement view only records the answer and
                // shows a warning toast.
                if(!hasFacebookApp(activity))
                    ShareLastMoveDialog.this.dialog.findViewById(R.id.replacement_share_on_facebook).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShareLastMoveDialog.this.dialog.recordAnswer("Facebook: app not available");
                            DefaultToast.make(activity, activity.getString(R.string.facebook_not_available_warning), 3500, DefaultToast.ToastColor.ORANGE).show();
                        }
                    });


                final LinearLayout titleLayout = ShareLastMoveDialog.this.dialog.findViewById(R.id.title_share_last_move);
                ShareButton shareOnFacebookButton = ShareLastMoveDialog.this.dialog.findViewById(R.id.share_on_facebook);

                // share on facebook
                View wrapper = ShareLastMoveDialog.this.dialog.findViewById(R.id.wrapper_share_last_move);
                // The wrapper holds the dialog's text and board image, so the shared photo is the
                // whole card rather than the bare board.
                wrapper.setDrawingCacheEnabled(true);

                // Check to see that we got the drawing cache fine
                if(wrapper.getDrawingCache() != null) {
                    screenshot = Bitmap.createBitmap(wrapper.getDrawingCache());
                }

                else {
                    // Dismissing here ends sharing through the dismiss listener with unlockDrawer
                    // false.
                    CrashLogger.recordError(new Exception("getDrawingCache() returned null -> cannot share last word"));
                    ShareLastMoveDialog.this.dialog.dismiss();
                    return;

                }

                wrapper.setDrawingCacheEnabled(false);

                SharePhoto photo = new SharePhoto.Builder().setBitmap(screenshot).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareOnFacebookButton.setShareContent(content);

                // Share results are delivered through the activity's callbackManager.
                shareOnFacebookButton.registerCallback(activity.callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
                    @Override
                    public void onSuccess(com.facebook.share.Sharer.Result result) {
                        ShareLastMoveDialog.this.dialog.recordAnswer("Facebook: shared");
                        ShareLastMoveDialog.this.dialog.dismiss();
                        NetworkUtils.logSelectContent(analytics, "share_move_fb_success", "Share FB Success", "generic_event");
                        // Only a successful Facebook post counts as shared; cancel and error just
                        // record the answer and dismiss.
                        activity.onLastMoveShared();
                    }

                    @Override
                    public void onCancel() {
                        ShareLastMoveDialog.this.dialog.recordAnswer("Facebook: cancelled");
                        ShareLastMoveDialog.this.dialog.dismiss();
                        NetworkUtils.logSelectContent(analytics, "share_move_fb_cancel", "Share FB Cancel", "generic_event");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        DefaultToast.make(activity, activity.getString(R.string.facebook_post_error), 3500, DefaultToast.ToastColor.ORANGE).show();
                        Log.d(TAG, "[Facebook] Error while sharing the content");
                        CrashLogger.recordError(error);
                        ShareLastMoveDialog.this.dialog.recordAnswer("Facebook: error");
                        ShareLastMoveDialog.this.dialog.dismiss();
                        NetworkUtils.logSelectContent(analytics, "share_move_fb_error", "Share FB Error", "generic_event");
                    }
                });

                // Save the screenshot so the generic share intent can attach it
                File imagePath = new File(activity.getExternalFilesDir(null), "share_screenshot.jpg");
                // Writes to the same file name on every show, replacing the previous screenshot,
                // at JPEG quality 90.
                FileOutputStream fos = new FileOutputStream(imagePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
                fos.close();

                // Hide the title to see the board dimensions correctly
                titleLayout.setVisibility(View.GONE);


                // Resize the screenshot in Portrait Mode
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Log.d(TAG, "Portrait Mode: Resize if necessary");
                    // Adjust the size of the image once the title is gone from the layout
                    titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes can fire this listener more than once; it acts only
                            // once the title is gone, then removes itself so the resize runs a
                            // single time.
                            if(titleLayout.getVisibility() == View.GONE) {
                                Log.d(TAG, "Title has Gone!");
                                titleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                resizeScreenshot(activity.getResources());
                            }
                        }
                    });
                }

                else {
                    Log.d(TAG, "Landscape Mode: Don't resize");
                }

            } catch (Exception e) {
                CrashLogger.recordError(e);
                // Called before dismiss so that this call, with true, is the one the activity
                // sees. The dismiss listener's later call with false returns early.
                endSharing(activity, true);
                ShareLastMoveDialog.this.dialog.dismiss();
                return;
            }
            }
        });
    }

    /**
     * Only the first call reaches the activity; the unlockDrawer value of any later call is
     * ignored.
     */
    private void endSharing(GameActivity activity, boolean unlockDrawer) {
        // guard so we don't double-fire
        if (sharingStarted)
            return;
        sharingStarted = true;

        activity.endShareLastMove(unlockDrawer);
    }

    // Check to see if the facebook share is available on the user's devide
    private boolean hasFacebookApp(GameActivity activity) {
        // Lists the apps that accept a plain-text ACTION_SEND and matches any whose package name
        // contains "facebook", ignoring case.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager packageManager = activity.getBaseContext().getPackageManager();
        List activities = packageManager.queryIntentActivities(sendIntent, 0);
        for(int i = 0; i < activities.size(); i++) {
            ResolveInfo ri = (ResolveInfo) activities.get(i);
            String packageName = ri.activityInfo.packageName;
            if(packageName.toLowerCase().contains("facebook")) {
                return true;
            }
        }

        return false;
    }


    /**
     * Check the skill level of the player
     * @param addToBingo number of bingos added to the recorded total
     * @return whether the player is perceived to have high skill
     */
    public static boolean isHighSkill(int addToBingo, Context baseContext) {

        StatsManager manager = new StatsManager(baseContext, false);
        manager.restoreRawStatsFromPrefs();

        // Adds one to count the current game as an attempt.
        int roughNbAttmpts = manager._nbGamesPlayed + 1;
        int nbBingosAcheived = manager._nbBingos + addToBingo;

        // Zero bingos always counts as low skill, which also keeps the division below from
        // dividing by zero.
        if(nbBingosAcheived == 0) {
            Log.d("ShareLastMove", "[Check] Low Skill");
            return false;
        }
        else if(roughNbAttmpts / nbBingosAcheived <= 3) {
            Log.d("ShareLastMove", "[Check] High Skill");
            return true;
        }
        else {
            Log.d("ShareLastMove", "[Check] Low Skill");
            return false;
        }


    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Runs from the portrait layout listener once the title is hidden, so dialog is already built
     * and laid out.
     */
    public void resizeScreenshot(Resources resources) {

        Log.d(TAG, "Resize the screenshot to fit the dialog");
        LinearLayout wrapper = dialog.findViewById(R.id.wrapper_share_last_move);
        ImageView screenshotView = dialog.findViewById(R.id.screenshot_share_last_move);

        Log.d(TAG, "Wrapper Height: " + wrapper.getHeight() + "    Dialog Maximum Height: " + dialog.computeHeightForOrientation(true));

        // Compares the wrapper's actual height against the dialog's maximum portrait height from
        // computeHeightForOrientation(true).
        if(wrapper.getHeight() > dialog.computeHeightForOrientation(true)) {
            Log.d(TAG, "Need to reduce the size of Board in order to fit the image to the dialog");

            // UNSPECIFIED specs measure each view at its natural size, with no parent limit.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            screenshotView.measure(w, h);

            // Used only for the log line below.
            int originalBoardSize = screenshotView.getMeasuredHeight();

            TextView description = dialog.findViewById(R.id.description_share_last_move);
            TextView text = dialog.findViewById(R.id.text_share_last_move);

            description.measure(w, h);
            text.measure(w, h);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) screenshotView.getLayoutParams();
            Log.d(TAG, "Original Height: " + originalBoardSize);

            // Example: a maximum of 1500, an interval of 24, a description of 100 and text of 80
            // give 1500 - 72 - 100 - 80 = 1248.
            int boardSize = dialog.computeHeightForOrientation(true) -
                    resources.getDimensionPixelSize(R.dimen.default_dialog_content_interval)  * 3 -
                    description.getMeasuredHeight() - text.getMeasuredHeight();

            // Width and height get the same value so the board image stays square.
            params.width = params.height = boardSize;

            Log.d(TAG, "New Height: " + params.width);
            screenshotView.setLayoutParams(params);
        }
        else {
            Log.d(TAG, "Don't need to reduce the size of Board to fit the dialog");
        }
    }

}
