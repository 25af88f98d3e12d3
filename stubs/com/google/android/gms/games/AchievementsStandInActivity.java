// Stand-in for Google Play Games services (play-services-games, a game's server): NOT a class of the library. It is
// the achievements screen that the Play Games app shows for AchievementsClient.getAchievementsIntent(): a plain list of
// the achievements this machine's server holds for the signed-in player (unlocked ones, and steps of the others).
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;

public class AchievementsStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Achievements\n");
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.signedInAccount() != null) {
                for (AchievementsClient.Entry entry : PlayGamesStandIn.achievements.values()) {
                    text.append('\n').append(entry.id).append(entry.state == Achievement.STATE_UNLOCKED
                            ? ": unlocked" : ": " + entry.steps + " steps");
                }
            }
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView list = new TextView(this);
        list.setPadding(padding, padding, padding, padding);
        list.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
