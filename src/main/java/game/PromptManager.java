/*
 * Decides when queued or immediate prompts may open, weighing priority against consent, sign-in
 * and interstitial windows, a 15000 ms quiet period and capped sets of shown and dismissed keys.
 * Pending prompts wait in a list, and drain opens at most one per pass, highest priority first;
 * non-pending prompts are shown at once or dropped. Time comes from the Clock in milliseconds, and
 * each time a window starts the WakeHandler is asked for a callback just after it ends. A finished
 * interstitial, a successful sign-in or an accepted consent starts the quiet period and drains
 * again.
 */
package game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class PromptManager {
    public interface Clock {
        long now();
    }

    public interface PromptListener {
        void onLog(String message);
        void onError(Exception e);
    }

    public interface WakeHandler {
        void scheduleAfter(long delayMs);
    }

    public enum PromptPriority {
        PROMOTION,
        ONBOARDING,
        SETTINGS_WARNING,
        GAME_BLOCKER,
        CONSENT
    }

    public enum PromptState {
        READY,
        WAIT,
        EXPIRED
    }

    /**
     * Prompts submitted as pending, in submission order; they leave when shown, expired, out of
     * budget or cancelled by tag.
     */
    private final List pendingPrompts = new ArrayList();
    /**
     * Keys of prompts shown so far, oldest first, capped at 50; a key here blocks lower-priority
     * prompts that carry the same key.
     */
    private final LinkedHashSet recentKeys = new LinkedHashSet();
    /**
     * Accepted consent keys, capped at 50; a matching prompt is blocked unless it overrides
     * bypassBudget.
     */
    private final LinkedHashSet dismissedKeys = new LinkedHashSet();
    private Clock clock;
    private boolean quietActive = false;
    private long quietStart;
    /**
     * Set only by an accepted consent; lets prompts that also return true from bypassBudget skip
     * the current quiet period.
     */
    private boolean bypassBudget = false;
    private boolean interstitialActive = false;
    private long interstitialStart;
    private boolean consentActive = false;
    private long consentUntil;
    private boolean signInActive = false;
    private long signInUntil;
    private PromptListener listener;
    private WakeHandler wakeHandler;
    /**
     * True while drain runs; it stops a nested drain, for example one started from a prompt's
     * present, and makes submit drop non-pending prompts meanwhile.
     */
    private boolean processing = false;
    private static PromptManager instance;

    public PromptManager(Clock clock, WakeHandler wakeHandler) {
        this.clock = clock;
        this.wakeHandler = wakeHandler;
    }

    public void setClock(Clock clk) {
        this.clock = clk;
    }

    public void setListener(PromptListener l) {
        this.listener = l;
    }

    public void setWakeHandler(WakeHandler handler) {
        this.wakeHandler = handler;
    }

    /**
     * Shared instance whose clock is System.nanoTime in milliseconds, which is monotonic; it has
     * no wake handler until setWakeHandler, so scheduleWake does nothing before that.
     */
    public static synchronized PromptManager getInstance() {
        if (instance == null) {
            instance = new PromptManager(new Clock() {
                @Override
                public long now() {
                    return System.nanoTime() / 1000000L;
                }
            }, null);
        }
        return instance;
    }

    /**
     * Re-adding moves an existing key to the end, then the oldest entries go until 50 remain:
     * adding a 51st new key removes the first one inserted.
     */
    private static void addCapped(LinkedHashSet set, String key) {
        set.remove(key);
        set.add(key);
        while (set.size() > 50) {
            Iterator it = set.iterator();
            it.next();
            it.remove();
        }
    }

    private void logMessage(String message) {
        PromptListener promptListener = this.listener;
        if (promptListener != null) {
            promptListener.onLog(message);
        }
    }

    private void logFailure(String phase, Prompt prompt, Exception e) {
        logMessage("failed (" + phase + "): " + prompt.describe());
        PromptListener promptListener = this.listener;
        if (promptListener != null) {
            promptListener.onError(e);
        }
    }

    /**
     * A throwing checkState is logged and treated as EXPIRED, so drain discards that prompt.
     */
    private PromptState checkStatus(Prompt prompt) {
        try {
            return prompt.checkState();
        } catch (Exception e) {
            logFailure("check", prompt, e);
            return PromptState.EXPIRED;
        }
    }

    private void scheduleWake(long delayMs) {
        WakeHandler wakeHandler = this.wakeHandler;
        if (wakeHandler != null) {
            wakeHandler.scheduleAfter(Math.max(0L, delayMs));
        }
    }

    /**
     * Only strictly higher priorities count; a pending prompt of equal priority does not block.
     */
    private boolean hasHigherPending(PromptPriority priority) {
        for (Prompt p : (List<Prompt>) this.pendingPrompts) {
            if (p.getPriority().ordinal() > priority.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highest ordinal wins, and the strict comparison keeps the earliest submitted among equals;
     * null when nothing is pending.
     */
    private Prompt nextPrompt() {
        Prompt prompt = null;
        for (Prompt p : (List<Prompt>) this.pendingPrompts) {
            if (prompt == null || p.getPriority().ordinal() > prompt.getPriority().ordinal()) {
                prompt = p;
            }
        }
        return prompt;
    }

    private enum PromptDecision {
        OPEN,
        CONSENT,
        SIGN_IN,
        INTERSTITIAL,
        QUIET_PERIOD,
        BUDGET_USED
    }

    /**
     * Checks run in order: the consent, sign-in and interstitial windows block every priority;
     * GAME_BLOCKER and CONSENT then open regardless of keys and quiet period; lower priorities are
     * refused for a shown key, for a dismissed key unless the prompt overrides bypassBudget, and
     * during the quiet period unless both prompt and manager allow bypass.
     */
    private PromptDecision decide(Prompt prompt) {
        long now = this.clock.now();
        // The consent and sign-in windows also end by time, even if no result ever clears their
        // flags.
        if (this.consentActive && now < this.consentUntil) {
            return PromptDecision.CONSENT;
        }
        if (this.signInActive && now < this.signInUntil) {
            return PromptDecision.SIGN_IN;
        }
        // interstitialActive stays true until endInterstitial, but 120000 ms after its start it no
        // longer blocks.
        if (this.interstitialActive && now - this.interstitialStart < 120000) {
            return PromptDecision.INTERSTITIAL;
        }
        if (prompt.getPriority().ordinal() >= PromptPriority.GAME_BLOCKER.ordinal()) {
            return PromptDecision.OPEN;
        }
        String key = prompt.getKey();
        if (key != null) {
            if (this.recentKeys.contains(key)) {
                return PromptDecision.BUDGET_USED;
            }
            if (this.dismissedKeys.contains(key) && !prompt.bypassBudget()) {
                return PromptDecision.BUDGET_USED;
            }
        }
        boolean bypass = prompt.bypassBudget() && this.bypassBudget;
        // quietStart holds the start of the window, which lasts 15000 ms. 4000 ms in, the wake is
        // set for 11001 ms, just after it ends.
        if (this.quietActive && now - this.quietStart < 15000 && !bypass) {
            scheduleWake(15001 - (now - this.quietStart));
            return PromptDecision.QUIET_PERIOD;
        }
        return PromptDecision.OPEN;
    }

    /**
     * The key is recorded before present, so it counts as shown even when present throws.
     */
    private void show(Prompt prompt) {
        if (prompt.getKey() != null) {
            addCapped(this.recentKeys, prompt.getKey());
        }
        logMessage("show: " + prompt.describe());
        try {
            prompt.present();
        } catch (Exception e) {
            logFailure("show", prompt, e);
        }
    }

    /**
     * A pending prompt is queued and drained, so it opens at once if it ranks highest and passes
     * decide. Otherwise the prompt is dropped while drain runs or a higher prompt is pending, and
     * is shown only when checkState gives READY and decide gives OPEN; a WAIT state is dropped
     * too, not queued.
     */
    public void submit(Prompt prompt) {
        if (prompt.isPending()) {
            this.pendingPrompts.add(prompt);
            logMessage("pending: " + prompt.describe());
            drain();
            return;
        }
        if (this.processing || hasHigherPending(prompt.getPriority())) {
            logMessage("dropped (a higher prompt is pending): " + prompt.describe());
            return;
        }
        PromptState state = checkStatus(prompt);
        PromptDecision decision = PromptDecision.OPEN;
        if (state == PromptState.READY) {
            decision = decide(prompt);
        }
        if (state == PromptState.READY && decision == PromptDecision.OPEN) {
            show(prompt);
        } else {
            logMessage("dropped (" + (state == PromptState.READY ? decision : state) + "): " + prompt.describe());
        }
    }

    /**
     * Per loop: EXPIRED removes and continues, WAIT stops with the prompt kept, OPEN removes,
     * shows and stops, BUDGET_USED removes and continues, and a window or quiet period stops with
     * the prompt kept for a later drain. A waiting or blocked top prompt holds back every lower
     * one.
     */
    public void drain() {
        if (this.processing) {
            return;
        }
        this.processing = true;
        try {
            while (true) {
                Prompt prompt = nextPrompt();
                if (prompt != null) {
                    PromptState state = checkStatus(prompt);
                    if (state == PromptState.EXPIRED) {
                        this.pendingPrompts.remove(prompt);
                        logMessage("expired: " + prompt.describe());
                    } else if (state != PromptState.WAIT) {
                        PromptDecision decision = decide(prompt);
                        if (decision == PromptDecision.OPEN) {
                            this.pendingPrompts.remove(prompt);
                            show(prompt);
                            return;
                        } else if (decision != PromptDecision.BUDGET_USED) {
                            return;
                        } else {
                            this.pendingPrompts.remove(prompt);
                            logMessage("budget used: " + prompt.describe());
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        } finally {
            // Reset in finally so an exception from a listener cannot leave drain locked.
            this.processing = false;
        }
    }

    /**
     * Ignored unless an interstitial was started; otherwise it opens a quiet period without bypass
     * and drains.
     */
    public void endInterstitial() {
        if (!this.interstitialActive) {
            return;
        }
        this.interstitialActive = false;
        startQuietPeriod(false);
    }

    public void startInterstitial() {
        this.interstitialActive = true;
        this.interstitialStart = this.clock.now();
        scheduleWake(120001);
    }

    public void startSignInQuiet() {
        startQuietPeriod(false);
    }

    /**
     * Removes every pending prompt whose tag equals the argument; prompts with no tag are never
     * removed, and a null argument matches nothing.
     */
    public void cancel(String tag) {
        Iterator it = this.pendingPrompts.iterator();
        while (it.hasNext()) {
            Prompt p = (Prompt) it.next();
            if (p.getTag() != null && p.getTag().equals(tag)) {
                it.remove();
                logMessage("cancelled: " + p.describe());
            }
        }
    }

    private void startQuietPeriod(boolean isConsentAccept) {
        this.quietActive = true;
        this.quietStart = this.clock.now();
        this.bypassBudget = isConsentAccept;
        scheduleWake(15001);
        drain();
    }

    /**
     * Mirrors the key checks in decide without the bypassBudget exception; a null key is always
     * allowed.
     */
    public boolean canShow(String key) {
        return key == null || (!this.recentKeys.contains(key) && !this.dismissedKeys.contains(key));
    }

    /**
     * Blocks every prompt for up to 120000 ms, with the wake requested 1 ms after that.
     */
    public void onConsentStart() {
        this.consentActive = true;
        this.consentUntil = this.clock.now() + 120000;
        scheduleWake(120001);
    }

    /**
     * Clearing the flag ends the window at once. On accept the key joins the dismissed set and a
     * quiet period with bypass starts, which drains by itself; on decline queued prompts are
     * drained right away with no quiet period.
     */
    public void onConsentResult(boolean accepted, String consentKey) {
        this.consentActive = false;
        if (accepted) {
            if (consentKey != null) {
                addCapped(this.dismissedKeys, consentKey);
            }
            startQuietPeriod(true);
            return;
        }
        drain();
    }

    public void startSignIn() {
        this.signInActive = true;
        this.signInUntil = this.clock.now() + 120000;
        scheduleWake(120001);
    }

    /**
     * Success starts a plain quiet period, which drains; failure drains at once.
     */
    public void onSignInResult(boolean success) {
        this.signInActive = false;
        if (success) {
            startQuietPeriod(false);
        } else {
            drain();
        }
    }

    /**
     * Base for concrete prompts: priority, tag and key are set at construction, and a null key
     * skips every key check in decide.
     */
    public static abstract class Prompt {
        private final PromptPriority priority;
        private final String tag;
        private final String key;
        private final boolean pending;

        public Prompt(PromptPriority priority, String tag, String key, boolean pending) {
            this.priority = priority;
            this.tag = tag;
            this.key = key;
            this.pending = pending;
        }

        public abstract PromptState checkState();

        public abstract void present();

        public abstract String describe();

        public String getKey() {
            return this.key;
        }

        public String getTag() {
            return this.tag;
        }

        public PromptPriority getPriority() {
            return this.priority;
        }

        /**
         * Subclasses return true to ignore a dismissed key and, after an accepted consent, the
         * quiet period.
         */
        public boolean bypassBudget() {
            return false;
        }

        public boolean isPending() {
            return this.pending;
        }
    }
}
