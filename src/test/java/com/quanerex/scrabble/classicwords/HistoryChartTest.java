package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.GameRecord;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The history chart on records put in the device-only Realm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class HistoryChartTest {

    private static GameRecord game(int id, boolean won, int year, int month, int week, int day) {
        GameRecord record = new GameRecord(id);
        record.setWon(won);
        record.setLastScore(year);
        record.setBonus(month);
        record.setTurns(week);
        record.setRound(day);
        return record;
    }

    @Test
    public void gamesAreBarsPerPeriod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(context.getString(R.string.realm_local_device_only_name)).build());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(game(1, true, 2024, 3, 10, 5));
        realm.copyToRealmOrUpdate(game(2, true, 2024, 3, 11, 12));
        realm.copyToRealmOrUpdate(game(3, false, 2024, 3, 11, 12));
        realm.copyToRealmOrUpdate(game(4, false, 2025, 1, 2, 7));
        realm.commitTransaction();
        realm.close();

        android.app.Activity welcome = AppRun.launch().get();
        welcome.findViewById(R.id.btn_history_chart).performClick();
        HistoryChartActivity activity = AppRun.follow(welcome, HistoryChartActivity.class).get();
        AppRun.screen(activity, "history_chart");
        BarData data = activity.chart.getBarData();
        // Months by default: March 2024 (2 won, 1 lost), January 2025 (1 lost)
        assertEquals(2, data.getDataSetByIndex(0).getEntryCount());
        assertArrayEquals(new float[]{2f, -1f}, data.getDataSetByIndex(0).getEntryForIndex(0).getVals(), 0f);
        assertArrayEquals(new float[]{0f, -1f}, data.getDataSetByIndex(0).getEntryForIndex(1).getVals(), 0f);
        assertEquals("03/24", data.getXVals().get(0));

        activity.findViewById(R.id.history_btn_day).performClick();
        assertEquals(3, activity.chart.getBarData().getDataSetByIndex(0).getEntryCount());
        assertFalse(activity.findViewById(R.id.history_btn_day).isEnabled());
        assertEquals(HistoryChartActivity.DAY, context.getSharedPreferences(HistoryChartActivity.PREFS, 0)
                .getInt(HistoryChartActivity.KEY_PERIOD, -1));
    }
}
