/*
 * Charts the games stored in the online Realm: loadGames reduces each record to its calendar
 * fields and result once, then showPeriod groups them by the chosen day, week, month or year and
 * draws at most the ten latest groups as stacked bars. The chosen period is kept in shared prefs,
 * with month as the default, and its button is disabled while it is shown.
 */
package com.quanerex.scrabble.classicwords;

import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.quanerex.scrabble.util.MyBaseActivity;

import app.game.AbsValueFormatter;
import app.game.BarValueRenderer;
import app.game.ButtonPressListener;
import app.game.GameRecord;
import app.game.ValueMarkerView;
import app.support.CrashLogger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The player's games on this device as bars per day, week, month or year: games won stacked
 * above the line, games lost below it.
 */
public class HistoryChartActivity extends MyBaseActivity implements View.OnClickListener {

    static final String PREFS = "key_history_chart_preferences";
    static final String KEY_PERIOD = "key_history_chart_period";
    /**
     * These values double as indexes into BUTTONS, whose order day, week, month, year matches
     * them.
     */
    static final int DAY = 0, WEEK = 1, MONTH = 2, YEAR = 3;
    private static final int MAX_BARS = 10;
    private static final int[] BUTTONS = {R.id.history_btn_day, R.id.history_btn_week,
            R.id.history_btn_month, R.id.history_btn_year};

    BarChart chart;
    /** Per game: year, month, week, day of the month, 1 if won. */
    private final List<int[]> games = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_chart);
        chart = findViewById(R.id.history_chart);
        chart.setDescription("");
        chart.setNoDataText(getString(R.string.history_no_games));
        chart.setDrawValueAboveBar(false);
        chart.setRenderer(new BarValueRenderer(chart));
        chart.setMarkerView(new ValueMarkerView(this, R.layout.marker_view));
        ButtonPressListener pressListener = new ButtonPressListener(this);
        for (int id : BUTTONS) {
            findViewById(id).setOnTouchListener(pressListener);
            findViewById(id).setOnClickListener(this);
        }
        loadGames();
        // Same prefs file as the game-over screen's last recorded game, under its own key.
        showPeriod(getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_PERIOD, MONTH));
    }

    private void loadGames() {
        try {
            Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name(getString(R.string.realm_local_online_name)).build());
            try {
                // The record keeps year, month, week and day as lastScore, bonus, turns and round
                // (the pairing of its copy constructor).
                for (GameRecord game : realm.where(GameRecord.class).findAll()) {
                    games.add(new int[]{game.getLastScore(), game.getBonusValue(), game.getTurns(),
                            game.getRoundValue(), Boolean.TRUE.equals(game.getWon()) ? 1 : 0});
                }
            } finally {
                realm.close();
            }
        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        for (int period = 0; period < BUTTONS.length; period++) {
            if (view.getId() == BUTTONS[period]) {
                showPeriod(period);
            }
        }
    }

    /** Shows the last periods that hold games, oldest first, and remembers the choice. */
    void showPeriod(int period) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_PERIOD, period).apply();
        for (int i = 0; i < BUTTONS.length; i++) {
            // The shown period's button is disabled, the others enabled.
            findViewById(BUTTONS[i]).setEnabled(i != period);
        }
        // period key -> {won, lost}
        TreeMap<Integer, int[]> counts = new TreeMap<>();
        for (int[] game : games) {
            // Keys sort in time order: year alone, year*100+month, year*100+week, or
            // year*10000+month*100+day, e.g. month 7 sorts after month 6 of the same year and
            // before any month of the next.
            int key = period == YEAR ? game[0]
                    : period == MONTH ? game[0] * 100 + game[1]
                    : period == WEEK ? game[0] * 100 + game[2]
                    : game[0] * 10000 + game[1] * 100 + game[3];
            int[] count = counts.get(key);
            if (count == null) {
                count = new int[2];
                counts.put(key, count);
            }
            // Index 0 counts wins, index 1 losses.
            count[game[4] == 1 ? 0 : 1]++;
        }
        while (counts.size() > MAX_BARS) {
            // The TreeMap is ascending, so dropping first entries discards the oldest periods and
            // leaves the ten latest.
            counts.pollFirstEntry();
        }
        List<String> labels = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        for (Map.Entry<Integer, int[]> count : counts.entrySet()) {
            int key = count.getKey();
            labels.add(period == YEAR ? String.valueOf(key)
                    : period == MONTH ? String.format(Locale.ENGLISH, "%02d/%02d", key % 100, key / 100 % 100)
                    : period == WEEK ? String.format(Locale.ENGLISH, "W%d/%02d", key % 100, key / 100 % 100)
                    : String.format(Locale.ENGLISH, "%02d/%02d", key % 100, key / 100 % 100));
            // Each bar stacks wins upward and losses as a negative value below the line; the x
            // index is the bar's position in order.
            entries.add(new BarEntry(new float[]{count.getValue()[0], -count.getValue()[1]}, entries.size()));
        }
        if (entries.isEmpty()) {
            // Clears an earlier chart when the list of games is empty.
            chart.setData(null);
            return;
        }
        BarDataSet set = new BarDataSet(entries, getString(R.string.history_title));
        // Colours pair with the stack order: the first for wins, the second for losses.
        set.setColors(new int[]{getResources().getColor(R.color.history_bar_won),
                getResources().getColor(R.color.history_bar_lost)});
        set.setValueTextColors(Arrays.asList(getResources().getColor(R.color.history_value_won),
                getResources().getColor(R.color.history_value_lost)));
        set.setValueFormatter(new AbsValueFormatter());
        chart.setData(new BarData(labels, set));
    }
}
