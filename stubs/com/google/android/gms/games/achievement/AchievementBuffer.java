// Stand-in for Google Play Games services (play-services-games, a game's server): the achievements a load returned.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement>, Releasable {

    private final List<Achievement> achievements;

    /** Made by the stand-in's AchievementsClient.load. */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    @Override
    public void release() {
        achievements.clear();
    }
}
