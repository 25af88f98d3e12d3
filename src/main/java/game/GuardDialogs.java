/*
 * Builds the confirmation and warning dialogs shown around the decisions of AssistAdvisor, and
 * reports every outcome under one analytics event. The public factories fill texts from string
 * resources and go either through buildDialog, where the dismissive choice comes first and Back
 * runs it, or through createDialog, where the affirmative choice comes first and Back has its own
 * action. Both end in showDialog. There, two choice listeners and a cancel listener share one
 * AtomicBoolean, so only the first answer is acted on and logged. Each dialog logs "shown" once it
 * is displayed, and each answer logs its key as "confirm", "cancel" or "back". While pendingEvents
 * is set, events are appended to it as "prompt:action" strings and are not sent.
 */
package game;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.scrabble.classicwords.R;

import app.support.CrashLogger;
import dialog.ChoiceDialog;
import dialog.DefaultDialog;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GuardDialogs {

    // When set, events are collected here instead of being sent to analytics.
    public static volatile List<String> pendingEvents;

    /**
     * Every prompt is logged under this one event name, and the prompt and action go in as
     * parameters.
     */
    private static final String EVENT = "settings_guard";

    /**
     * The code is first normalized by languageCodeOf. The display name is then rendered in a
     * Locale built from the settings_guard_ui_language string resource, not in the device locale.
     */
    public static String getLanguageName(Context ctx, String code) {
        Locale locale = new Locale(ctx.getString(R.string.settings_guard_ui_language));
        return new Locale(DictionaryConfig.languageCodeOf(code)).getDisplayLanguage(locale);
    }

    /**
     * Any exception thrown here, from the queue or from analytics, is caught and passed to
     * CrashLogger.recordError, so logging cannot interrupt the dialog callbacks that call it.
     */
    static void logGuardEvent(Context ctx, String prompt, String action) {
        try {
            // The volatile field is read once into a local, so the null check and the add act on
            // the same list even if the field is reset in between.
            List<String> queue = pendingEvents;
            if (queue != null) {
                queue.add(prompt + ":" + action);
                return;
            }
            Bundle params = new Bundle();
            params.putString("prompt", prompt);
            params.putString("action", action);
            FirebaseAnalytics.getInstance(ctx).logEvent(EVENT, params);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Goes through buildDialog, so Back runs onNo just like the NO choice. The event key is
     * "hml_off" for HELP_MY_LUCK and "basic_off" for the other assist.
     */
    public static DefaultDialog assistOffDialog(Context ctx, AssistAdvisor.AssistType assist,
                                                Runnable onYes, Runnable onNo) {
        boolean helpMyLuck = assist == AssistAdvisor.AssistType.HELP_MY_LUCK;
        String key = helpMyLuck ? "hml_off" : "basic_off";
        String title = ctx.getString(helpMyLuck
            ? R.string.title_help_luck : R.string.title_basic_dico);
        String message = ctx.getString(helpMyLuck
            ? R.string.confirm_help_my_luck_off_message
            : R.string.confirm_basic_dic_off_message);
        return buildDialog(ctx, key,
            ctx.getString(R.string.confirm_assist_off_title, title), message,
            ctx.getString(R.string.confirm_assist_off_yes),   // "YES": confirms the Off
            ctx.getString(R.string.confirm_assist_off_no),    // "NO": flip back
            onYes, onNo);
    }

    // The dismissive choice comes first and also handles Back.
    private static DefaultDialog buildDialog(Context ctx, String event, String title, String message,
                                             String affirmativeText, String dismissiveText, Runnable onAffirmative, Runnable onDismissive) {
        // The texts and actions are passed in swapped order, so the dismissive choice takes the
        // first slot and logs "cancel". onDismissive is passed twice so that Back behaves the same
        // as that choice.
        return showDialog(ctx, event, title, message, dismissiveText, affirmativeText,
            "cancel", "confirm", onDismissive, onAffirmative, onDismissive);
    }

    public static DefaultDialog dictChangeDialog(Context ctx, AssistAdvisor.DictChange change, String oldLang,
                                                 String newLang, Runnable onYes, Runnable onNo) {
        // Only NORTH_AMERICAN_LIST gets the list texts. Any other value, NONE included, falls
        // through to the language-change texts.
        if (change == AssistAdvisor.DictChange.NORTH_AMERICAN_LIST)
            return buildDialog(ctx, "nwl_change",
                ctx.getString(R.string.confirm_dict_nwl_title),
                ctx.getString(R.string.confirm_dict_nwl_message),
                ctx.getString(R.string.confirm_dict_nwl_yes),
                ctx.getString(R.string.confirm_dict_nwl_no),
                onYes, onNo);
        // The YES text names the old language and the NO text names the new one, so YES keeps the
        // previous dictionary language.
        return buildDialog(ctx, "dict_change",
            ctx.getString(R.string.confirm_dict_language_title, getLanguageName(ctx, oldLang)),
            ctx.getString(R.string.confirm_dict_language_message),
            ctx.getString(R.string.confirm_dict_language_yes, getLanguageName(ctx, oldLang)),
            ctx.getString(R.string.confirm_dict_language_no, getLanguageName(ctx, newLang)),
            onYes, onNo);
    }

    public static DefaultDialog warningDialog(Context ctx, AssistAdvisor.AssistWarning warning,
                                              Runnable onOk, Runnable onCancel, Runnable onBack) {
        // The count is 1 or 2 for a warning from AssistAdvisor.getAssistWarning, and it selects
        // the plural forms of the title, header and buttons.
        int count = (warning.helpMyLuck ? 1 : 0) + (warning.basicDico ? 1 : 0);
        StringBuilder message = new StringBuilder(ctx.getResources().
            getQuantityString(R.plurals.warning_assist_off_message, count));
        // One line is appended under the plural header for each assist that is off, using the same
        // line template with that assist's title and hint.
        if (warning.helpMyLuck) {
            message.append('\n')
                .append(ctx.getString(R.string.warning_assist_off_line,
                    ctx.getString(R.string.title_help_luck), ctx.getString(R.string.hint_help_luck)));
        }
        if (warning.basicDico) {
            message.append('\n')
                .append(ctx.getString(R.string.warning_assist_off_line,
                    ctx.getString(R.string.title_basic_dico), ctx.getString(R.string.hint_basic_dico)));
        }
        return createDialog(ctx, "launch_assist",
            ctx.getResources().getQuantityString(R.plurals.warning_assist_off_title, count),
            message.toString(),
            ctx.getResources().getQuantityString(R.plurals.warning_assist_off_yes, count),
            ctx.getResources().getQuantityString(R.plurals.warning_assist_off_no, count),
            onOk, onCancel, onBack);
    }

    public static DefaultDialog levelChangeDialog(Context ctx, AssistAdvisor.LevelChange change,
                                                  String oldName, String newName, Runnable onYes, Runnable onNo) {
        // Only MUCH_STRONGER gets the stronger message. Any other value gets the weaker one.
        int message = change == AssistAdvisor.LevelChange.MUCH_STRONGER
            ? R.string.confirm_level_stronger_message : R.string.confirm_level_weaker_message;
        return buildDialog(ctx, "level_change",
            ctx.getString(R.string.confirm_level_title, oldName), ctx.getString(message),
            ctx.getString(R.string.confirm_level_yes, oldName),
            ctx.getString(R.string.confirm_level_no, newName),
            onYes, onNo);
    }

    public static DefaultDialog levelHintDialog(Context ctx, AssistAdvisor.LevelHint hint,
                                                String[] levelNames, Runnable onAdopt, Runnable onContinue, Runnable onCancel) {
        // levelNames is indexed by both levels of the hint, so it must cover every level a hint
        // can name, or this throws.
        String from = levelNames[hint.fromLevel];
        String to = levelNames[hint.toLevel];
        // The EASIER message names both levels and the HARDER message names only the target. In
        // both, the first button tries the target level and the second keeps the current one.
        if (hint.direction == AssistAdvisor.LevelHint.Direction.EASIER)
            return createDialog(ctx, "rematch_level_hard",
                ctx.getString(R.string.warning_level_hard_title),
                ctx.getString(R.string.warning_level_hard_message, from, to),
                ctx.getString(R.string.warning_level_try, to),
                ctx.getString(R.string.warning_level_keep, from),
                onAdopt, onContinue, onCancel);
        return createDialog(ctx, "rematch_level_easy",
            ctx.getString(R.string.warning_level_easy_title),
            ctx.getString(R.string.warning_level_easy_message, to),
            ctx.getString(R.string.warning_level_try, to),
            ctx.getString(R.string.warning_level_keep, from),
            onAdopt, onContinue, onCancel);
    }

    // The affirmative choice comes first; Back has its own action.
    static DefaultDialog createDialog(Context ctx, String event, String title, String body,
                                      String affirmativeText, String dismissiveText, Runnable onAffirmative, Runnable onDismissive, Runnable onBack) {
        return showDialog(ctx, event, title, body, affirmativeText, dismissiveText,
            "confirm", "cancel", onAffirmative, onDismissive, onBack);
    }

    private static DefaultDialog showDialog(Context ctx, String event, String title, String message,
                                            String affirmativeText, String dismissiveText, String affirmativeKey,
                                            String dismissiveKey, Runnable onAffirmative, Runnable onDismissive, Runnable onBack) {
        // The listeners log through the application context rather than the context passed in.
        Context app = ctx.getApplicationContext();
        // Shared by the three callbacks. The first to run sets it, and any later tap or cancel
        // returns without logging or running an action.
        AtomicBoolean answered = new AtomicBoolean(false);
        ChoiceDialog choice = new ChoiceDialog(ctx).setChoiceTexts(message, affirmativeText, dismissiveText);
        choice.putListener((d, which) -> {
            if (answered.getAndSet(true)) return;
            logGuardEvent(app, event, affirmativeKey);
            d.dismiss();
            if (onAffirmative != null) onAffirmative.run();
        }, 1);
        choice.putListener((d, which) -> {
            if (answered.getAndSet(true)) return;
            logGuardEvent(app, event, dismissiveKey);
            d.dismiss();
            if (onDismissive != null) onDismissive.run();
        }, 2);
        DefaultDialog dialog = new DefaultDialog.Builder(ctx)
            .setLabel(event).setTitle(title).setCustomContent(choice).build();
        // Touches outside the dialog do not cancel it, so the cancel listener is left for Back.
        dialog.setCanceledOnTouchOutside(false);
        // The choice listeners call dismiss themselves. A cancel already closes the dialog, so
        // this path only logs "back" and runs onBack.
        dialog.setOnCancelListener(d -> {
            if (answered.getAndSet(true)) return;
            logGuardEvent(app, event, "back");
            if (onBack != null) onBack.run();
        });
        dialog.show();
        // Logged only after show() returns, so a dialog that fails to show is never counted as
        // shown.
        logGuardEvent(app, event, "shown");
        return dialog;
    }

    public static DefaultDialog wrongDictDialog(Context ctx, String oldLang, String newLang,
                                                String word, String replies, Runnable onYes, Runnable onNo, Runnable onBack) {
        // The message gets, in order, the old language name, the word, the replies and the new
        // language name.
        String message = ctx.getString(R.string.wrong_dict_message, getLanguageName(ctx, oldLang), word, replies, getLanguageName(ctx, newLang));
        return createDialog(ctx, "wrong_dict", ctx.getString(R.string.wrong_dict_title), message,
            ctx.getString(R.string.wrong_dict_new_game, getLanguageName(ctx, newLang)),
            ctx.getString(R.string.wrong_dict_continue),
            onYes, onNo, onBack);
    }
}
