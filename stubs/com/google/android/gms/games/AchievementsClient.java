// Stand-in for Google Play Games services (play-services-games, a game's server): achievements kept in memory on this
// machine. The server knows an achievement once the game unlocks or advances it; calls made while no player is signed
// in are dropped, as the real calls fail.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {

    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public void unlock(String id) {
        synchronized (PlayGamesStandIn.class) {
            Entry entry = entry(id, Achievement.TYPE_STANDARD);
            if (entry != null) {
                entry.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (PlayGamesStandIn.class) {
            Entry entry = entry(id, Achievement.TYPE_INCREMENTAL);
            if (entry != null) {
                entry.steps += numSteps;
            }
        }
    }

    /** Steps only ever go up: a lower count than the current one changes nothing. */
    public void setSteps(String id, int numSteps) {
        synchronized (PlayGamesStandIn.class) {
            Entry entry = entry(id, Achievement.TYPE_INCREMENTAL);
            if (entry != null) {
                entry.steps = Math.max(entry.steps, numSteps);
            }
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.signedInAccount() == null) {
                return PlayGamesStandIn.signInRequired();
            }
            List<Achievement> achievements = new ArrayList<>();
            for (Entry entry : PlayGamesStandIn.achievements.values()) {
                achievements.add(new Entry(entry.id, entry.type, entry.state, entry.steps));
            }
            return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
        }
    }

    /** The achievements screen of the Play Games app; here a plain list of what this machine's server holds. */
    public Task<Intent> getAchievementsIntent() {
        if (PlayGamesStandIn.signedInAccount() == null) {
            return PlayGamesStandIn.signInRequired();
        }
        return Tasks.forResult(new Intent(context, AchievementsStandInActivity.class));
    }

    private static Entry entry(String id, int type) {
        if (PlayGamesStandIn.signedInAccount() == null) {
            return null;
        }
        Entry entry = PlayGamesStandIn.achievements.get(id);
        if (entry == null) {
            entry = new Entry(id, type, Achievement.STATE_REVEALED, 0);
            PlayGamesStandIn.achievements.put(id, entry);
        }
        return entry;
    }

    static final class Entry implements Achievement {
        final String id;
        final int type;
        int state;
        int steps;

        Entry(String id, int type, int state, int steps) {
            this.id = id;
            this.type = type;
            this.state = state;
            this.steps = steps;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getCurrentSteps() {
            return steps;
        }
    }
}
