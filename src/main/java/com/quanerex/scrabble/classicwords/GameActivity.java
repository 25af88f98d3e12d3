package com.quanerex.scrabble.classicwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.LocaleList;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.movegenerator.DawgMoveGenerator;
import com.android.movegenerator.MoveScoreEstimator;
import com.facebook.CallbackManager;
import com.quanerex.ads.AdsUtilities;
import com.quanerex.scrabble.util.MyBaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.definitions.DefinitionSource;
import app.definitions.DutchDefFetcher;
import app.definitions.EnglishDefFetcher;
import app.definitions.FrenchDefFetcher;
import app.definitions.GermanDefFetcher;
import app.definitions.ItalianDefFetcher;
import app.definitions.PolishDefFetcher;
import app.definitions.ServerList;
import app.definitions.SpanishDefFetcher;
import app.scrabble.Board;
import app.scrabble.Move;
import app.support.CrashLogger;
import app.support.ScoreSheetDialog;
import app.support.ShareLastMoveDialog;
import app.support.ShowCaseManager;
import app.support.Theme;
import dialog.DefaultDialog;
import dialog.FinalMoveBonusDialog;
import dialog.PassPhoneDialog;
import dialog.PickWildcardDialog;
import dialog.ShowBagContentDialog;
import dialog.SwapLettersDialog;
import game.DictionaryConfig;
import game.GuardDialogs;
import game.GuardFactory;
import game.WordValidator;
import game.WrongWordTracker;
import toast.DefaultToast;

/**
 * The game screen: the board, the rack and the buttons of a solo game against Droid (or of a
 * pass-and-play game). The rules live in GameOrchestrator; this class shows them and takes the
 * player's moves.
 */
public class GameActivity extends MyBaseActivity {

    private static final String TAG = "CW_GameActivity";

    /** How the score of a move is shown; its ordinal is kept in pref key_score_notif_type. */
    public enum ScoreNotificationType {
        BUBBLE, TOAST, NOTHING
    }

    /** The bag dialog shows one tile per copy when true, one stacked tile per letter otherwise. */
    public static boolean showAllCopies = false;

    /** The wrong-dictionary prompt: rejected words per other language, and their word lists. */
    private WrongWordTracker wrongWords;
    private final Map<String, WordValidator> validators = new HashMap<>();

    /** The game controller: rules, scores, bag and Droid. */
    public GameOrchestrator scores;
    public boolean soloMode = true;
    public boolean playerOneTurn = true;
    public boolean playerStarted;
    public boolean gameInProgress;
    public String player1Name, player2Name;
    public int dictionaryId;
    private int levelId;

    /** The rack on screen (seven slots, null when empty); in pass-and-play one of the two below. */
    public ArrayList<LetterView> rackLetters = emptyRack();
    public ArrayList<LetterView> player1Rack = emptyRack();
    public ArrayList<LetterView> player2Rack = emptyRack();
    /** Tiles drawn from the board model, locked tiles of the player, tiles of the move being made. */
    public ArrayList<LetterView> boardTiles = new ArrayList<>();
    public ArrayList<LetterView> lockedTiles = new ArrayList<>();
    private final ArrayList<LetterView> placedTiles = new ArrayList<>();
    /** Columns and rows of the last move's tiles. */
    public ArrayList lastMoveTiles = new ArrayList();
    public ArrayList lastMoveLocations = new ArrayList();
    /** Cells taken on screen, including the tiles of the move being made. */
    public Board boardState = new Board(15);

    public BoardView boardView;
    /** The board-and-rack layout that holds the board, the rack and every tile. */
    public RelativeLayout rootLayout;
    public RelativeLayout rackLayout;
    public int rackTopMargin;
    public boolean touchDisabled;
    public boolean autoZoom;
    public boolean scorePreview = true;
    public PopupWindow wordPopup, scorePopup;
    public ScoreBubble playerBubble, droidBubble;
    public ScoreNotificationType messageStyle = ScoreNotificationType.BUBBLE;
    /** The score sheet shows the names only in pass-and-play. */
    public boolean useDefaultNames = true;
    /** Facebook's share button reports through it; onActivityResult forwards to it. */
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    /** ThemeActivity's preview: its theme on a game that is not saved. */
    public boolean previewMode;
    private ScoreSheetDialog scoreSheet;
    private ShareLastMoveDialog shareLastMove;
    private ProximityScreenLock screenLock;
    private boolean inForeground;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Definitions are looked up one at a time, off the main thread, by the fetcher of the game's language. */
    private final ExecutorService definitionExecutor = Executors.newSingleThreadExecutor();
    private DefinitionSource definitionSource;
    public Runnable gameOverRunnable = new Runnable() {
        @Override
        public void run() {
            if (scores.finalMoveBonus == null) {
                launchGameOver();
                return;
            }
            DefaultDialog dialog = new DefaultDialog.Builder(GameActivity.this)
                    .setTitle(getString(R.string.dialog_final_move_bonus_score_title))
                    .setCustomContent(new FinalMoveBonusDialog(GameActivity.this).populate(GameActivity.this, scores.finalMoveBonus))
                    .setAffirmativeButton(getString(R.string.btn_ok), (d, which) -> d.dismiss())
                    .build();
            dialog.setOnDismissListener(d -> launchGameOver());
            dialog.show();
        }
    };
    private final Runnable droidTurnRunnable = new Runnable() {
        @Override
        public void run() {
            Move played = scores.runDroidTurn();
            if (played != null && PreferenceManager.getDefaultSharedPreferences(GameActivity.this)
                    .getBoolean(getString(R.string.key_auto_definition), false)) {
                scores.gameStats.onDefinitionAfterDroid();
                showDefinition(played.word);
            }
            if (scores.state == GameOrchestrator.Phase.ongoing) {
                scores.gameStats.startTurnTimer(SystemClock.elapsedRealtime());
                startPlayerTurn();
            } else {
                saveSoloGame();
            }
        }
    };

    private static ArrayList<LetterView> emptyRack() {
        return new ArrayList<>(Collections.nCopies(7, (LetterView) null));
    }

    /** Side of a rack tile in pixels: a seventh and a half of the short side, at most 72 dp. */
    public static float computeTileWidth(int widthPx, int heightPx, float density) {
        return Math.min(Math.min(widthPx, heightPx) / 7.5f, 72 * density);
    }

    /** The language key of the move generator for a dictionary language. */
    public static String generatorConfigFor(String language) {
        return language;
    }

    public String getScreenName() {
        return "game";
    }

    /** The running game's id, the one its report and help-my-luck stats carry (a resumed solo game keeps it). */
    public String getGameId() {
        return scores.hmlStats.gameId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences state = getSharedPreferences("GAME_STATE", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        soloMode = extras.getBoolean("isSoloMode", true);
        useDefaultNames = soloMode;
        previewMode = extras.getBoolean("key_game_preview_mode", false);
        dictionaryId = extras.getInt("dict_id", state.getInt("dict_id", WelcomeActivity.getDefaultDictionaryId()));
        levelId = extras.getInt("level_id", state.getInt("level_id", 2));
        player1Name = extras.getString("p1Name", getString(R.string.player_name));
        player2Name = extras.getString("p2Name", getString(R.string.droid_name));
        messageStyle = ScoreNotificationType.values()[prefs.getInt(getString(R.string.key_score_notif_type), ScoreNotificationType.BUBBLE.ordinal())];
        autoZoom = prefs.getBoolean(getString(R.string.key_auto_zoom), false);
        if (!soloMode) {
            rackLetters = player1Rack;
        }
        ((TextView) findViewById(R.id.player_name)).setText(player1Name);
        ((TextView) findViewById(R.id.droid_name)).setText(player2Name);

        rootLayout = findViewById(R.id.game_screen_board_area);
        rackLayout = findViewById(R.id.rack);
        boardView = findViewById(R.id.board);

        Theme theme = previewMode ? (Theme) extras.getSerializable("key_game_preview_theme") : Theme.load(this);
        theme.loadBitmaps(this);
        LetterView.setTheme(theme);
        ThemeActivity.applyThemeToGame(theme, this);

        DawgMoveGenerator full;
        DawgMoveGenerator basic = null;
        String language = generatorConfigFor(DictionarySpinnerAdapter.dictionaryLanguages[dictionaryId]);
        try {
            full = loadGenerator(DictionarySpinnerAdapter.dictionaryFiles[dictionaryId], language);
            if (prefs.getBoolean(getString(R.string.key_use_basic_dic), true)) {
                basic = loadGenerator(DictionarySpinnerAdapter.dictionaryAssets[dictionaryId], language);
            }
        } catch (IOException e) {
            CrashLogger.recordError(e);
            finish();
            return;
        }
        scores = new GameOrchestrator(this, full, basic, dictionaryId, levelId);
        scores.initHml(HmlAbTest.getArm(this), new MoveScoreEstimator(full, scores.tileSet));
        boardView.setActivity(this);
        boardView.initGestures();

        findViewById(R.id.btn_play).setOnClickListener(v -> playMove());
        findViewById(R.id.btn_recall).setOnClickListener(v -> {
            scores.gameStats.onRecall();
            recallTiles();
        });
        findViewById(R.id.btn_shuffle).setOnClickListener(v -> {
            scores.gameStats.onShuffle();
            shuffleRack();
        });
        findViewById(R.id.btn_pass).setOnClickListener(v -> passTurn());
        findViewById(R.id.btn_renew).setOnClickListener(v -> showSwapDialog());
        findViewById(R.id.btn_teacher).setOnClickListener(v -> showTeacher());
        findViewById(R.id.btn_teacher).setVisibility(prefs.getBoolean(getString(R.string.key_teacher), false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_options).setOnClickListener(v -> startActivity(new Intent(this, MyPreferences.class)
                .putExtra(MyPreferences.EXTRA_SOURCE, "game").putExtra(MyPreferences.EXTRA_GAME_ID, getGameId())));
        findViewById(R.id.bag).setOnClickListener(v -> showBag());
        findViewById(R.id.layoutScores).setOnClickListener(v -> showScoreSheet());
        ShowCaseManager.init(this, handler, null, getResources());
        AdsUtilities.showBanner(this, findViewById(R.id.ad_banner_container), "game_screen");
        AdsUtilities.loadInterstitial(this);
        rootLayout.post(() -> {
            layoutBoard();
            ActivityHelper.onGameStart(this);
            gameInProgress = true;
            if (!resumeGame(extras)) {
                UserProperties.setUserProperties(this, dictionaryId, levelId);
                scores.startGame();
                if (!soloMode) savePnpGame();
            }
            showTipsOnFirstRun();
        });
    }

    private DawgMoveGenerator loadGenerator(String asset, String language) throws IOException {
        try (InputStream in = getAssets().open(asset)) {
            return new DawgMoveGenerator(in, language);
        }
    }

    /** Sizes the board, the rack tiles and the bubbles from the board-and-rack layout. */
    private void layoutBoard() {
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();
        int rackHeight = rackLayout.getHeight();
        float density = getResources().getDisplayMetrics().density;
        int tileSize = (int) Math.min(computeTileWidth(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, density), rackHeight * 0.9f);
        int side = Math.min(width, height - rackHeight);
        boardView.normalSize = side;
        boardView.zoomedSize = side * 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boardView.getLayoutParams();
        params.width = side;
        params.height = side;
        params.setMargins((width - side) / 2, 0, width - side - (width - side) / 2, 0);
        boardView.setLayoutParams(params);
        boardView.updateSize();
        LetterView.setSize(side);
        LetterView.setDimensions(tileSize, (width - 7 * tileSize) / 2);
        BoardState.reset();
        rackTopMargin = height - rackHeight + (rackHeight - tileSize) / 2;
        playerBubble = new ScoreBubble(this, ScoreBubble.BubbleOwner.PLAYER_OR_P1);
        droidBubble = new ScoreBubble(this, ScoreBubble.BubbleOwner.DROID_OR_P2);
        rootLayout.addView(playerBubble, new RelativeLayout.LayoutParams(0, 0));
        rootLayout.addView(droidBubble, new RelativeLayout.LayoutParams(0, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // Pass-and-play: the phone lies between the players, so the screen stays on unless covered.
        if (!soloMode) screenLock = new ProximityScreenLock(this);
        if (scores != null) {
            scores.gameStats.markActive(SystemClock.elapsedRealtime());
        }
        // Back from the settings screen: what it changed applies from now on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        onScoreTypeChosen();
        autoZoom = prefs.getBoolean(getString(R.string.key_auto_zoom), false);
        findViewById(R.id.btn_teacher).setVisibility(prefs.getBoolean(getString(R.string.key_teacher), false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        inForeground = false;
        if (screenLock != null) {
            screenLock.release();
            screenLock = null;
        }
        if (scores != null) {
            scores.gameStats.pauseActive(SystemClock.elapsedRealtime());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        ShowCaseManager.onActivityDestroyed(this);
        ShowCaseManager.detach(this);
        if (scoreSheet != null) scoreSheet.release();
        definitionExecutor.shutdownNow();
        super.onDestroy();
    }

    // ---- the player's move ----

    /** Every tile on the board: the model's, the player's locked ones and the move being made. */
    private ArrayList<LetterView> allTiles() {
        ArrayList<LetterView> all = new ArrayList<>(boardTiles);
        all.addAll(lockedTiles);
        all.addAll(placedTiles);
        return all;
    }

    private String rackText() {
        StringBuilder rack = new StringBuilder();
        for (LetterView lv : rackLetters) {
            if (lv != null) rack.append(lv.getLetter());
        }
        for (LetterView lv : placedTiles) {
            rack.append(lv.isBlank ? '?' : lv.getLetter());
        }
        return rack.toString();
    }

    private void playMove() {
        if (touchDisabled || placedTiles.isEmpty()) {
            return;
        }
        scores.playerRackText = rackText();
        ArrayList<LetterView> all = allTiles();
        int result = scores.submitPlayerMove(all, false);
        if (result < 0) {
            showInvalidMove(result);
            return;
        }
        scores.restoreBoard(all);
        Move move = scores.lastPlayerMove;
        (soloMode || playerOneTurn ? scores.playerMoves : scores.droidMoves).add(move);
        updateMoveHistory();
        boolean fullRack = placedTiles.size() == 7;
        scores.gameStats.onPlayerMove(move, null, SystemClock.elapsedRealtime());
        placedTiles.clear();
        hideSubmitControls();
        if (messageStyle == ScoreNotificationType.TOAST) {
            showMessage(move.word.toUpperCase() + ": " + result);
        }
        refillRack(true);
        updateControls();
        scores.refreshLettersLeft();
        if (scores.isGameOver()) {
            endGame();
        } else if (!soloMode) {
            passPhone(!playerOneTurn);
        } else if (!offerToShareLastMove(move, result, fullRack)) {
            startDroidTurn(1000);
        }
    }

    /** -1 tiles not in one line, -2 not connected, -3 a word not in the dictionary, -4 no tile. */
    private void showInvalidMove(int code) {
        switch (code) {
            case -1: showMessage(getString(R.string.game_screen_move_not_in_line)); break;
            case -2: showMessage(getString(R.string.game_screen_move_not_connected)); break;
            case -4: showMessage(getString(R.string.game_screen_move_no_tile)); break;
            default: break; // -3: GameOrchestrator has shown which word is not valid
        }
    }

    /** Puts the tiles of the move being made back on the rack. */
    private void recallTiles() {
        for (LetterView lv : new ArrayList<>(placedTiles)) {
            int slot = rackLetters.indexOf(null);
            boardState.setCell(lv.column, lv.row, '_');
            if (lv.isBlank) lv.setLetter('?');
            lv.setOnBoard(false);
            lv.column = slot;
            rackLetters.set(slot, lv);
            placedTiles.remove(lv);
            lv.snapToRack();
        }
        updateControls();
        hideSubmitControls();
    }

    private void shuffleRack() {
        Collections.shuffle(rackLetters);
        onRackChanged();
    }

    /** Fills the empty rack slots from the bag, with help-my-luck draws when that option is on. */
    public void refillRack(boolean afterMove) {
        ArrayList kept = new ArrayList();
        for (LetterView lv : rackLetters) {
            if (lv != null) kept.add(lv.getLetter());
        }
        boolean helpMyLuck = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_help_my_luck), true);
        ArrayList drawn = scores.tileBag.chooseTiles(kept, helpMyLuck, null);
        int next = 0;
        for (int slot = 0; slot < rackLetters.size() && next < drawn.size(); slot++) {
            if (rackLetters.get(slot) == null) {
                LetterView lv = new LetterView(this, (Character) drawn.get(next++), false, slot, 0, false, false);
                rootLayout.addView(lv, new RelativeLayout.LayoutParams((int) LetterView.tileSize, (int) LetterView.tileSize));
                rackLetters.set(slot, lv);
                lv.snapToRack();
            }
        }
        scores.recordHmlRack(rackText(), true);
        Log.d(TAG, "rack refilled " + (afterMove ? "after a move: " : ": ") + rackText());
    }

    public int countEmptySlots(List<LetterView> rack) {
        int empty = 0;
        for (LetterView lv : rack) {
            if (lv == null) empty++;
        }
        return empty;
    }

    public int countPlayerEmptySlots() {
        return countEmptySlots(rackLetters);
    }

    // ---- turns ----

    public void startPlayerTurn() {
        playerOneTurn = true;
        touchDisabled = false;
        updateControls();
        saveSoloGame();
    }

    public void startDroidTurn(int delayMs) {
        playerOneTurn = false;
        touchDisabled = true;
        updateControls();
        saveSoloGame();
        handler.postDelayed(droidTurnRunnable, delayMs);
    }

    public void onDroidMoveDone() {
        updateBagInfo();
        // The tutorials' window of 14 to 21 is on the tiles left in the bag.
        ShowCaseManager.onTurnResult(scores.tileBag.size(), scores.droidTurnCount);
    }

    /** Pass-and-play: shows the rack of the player whose turn it is. */
    public void setTurn(boolean playerOne, boolean showDialog) {
        playerOneTurn = playerOne;
        for (LetterView lv : rackLetters) {
            if (lv != null) lv.setVisibility(View.GONE);
        }
        rackLetters = playerOne ? player1Rack : player2Rack;
        for (LetterView lv : rackLetters) {
            if (lv != null) lv.setVisibility(View.VISIBLE);
        }
        if (showDialog) {
            showInfoDialog(playerOne ? player1Name : player2Name, "");
        }
    }

    // ---- the end ----

    private void launchGameOver() {
        scores.launchGameOver(scores.playerMoves, scores.droidMoves, scores.playerScore > scores.droidScore,
                scores.playerScore, scores.droidScore, scores.playerMoveCount, scores.playerFullRackCount,
                scores.bestScore, scores.bestWord, playerStarted, scores.difficulty, dictionaryId);
    }

    /** Records the finished game's configuration in its report (which also closes its active time). */
    public void prepareGameReport() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        scores.gameStats.recordSettingsAndStop(dictionaryId, levelId, DictionarySpinnerAdapter.dictionaryFiles[dictionaryId],
                prefs.getBoolean(getString(R.string.key_use_basic_dic), true), scores.hmlStats.arm,
                scores.hmlStats.experiment, prefs.getBoolean(getString(R.string.key_help_my_luck), true),
                prefs.getBoolean(getString(R.string.key_teacher), false),
                prefs.getBoolean(getString(R.string.key_auto_definition), false), messageStyle.ordinal(),
                scores.tileBag.size());
    }

    /** Keeps the game's settings so the next game starts with them. */
    public void saveSoloGame() {
        if (previewMode) return;
        SharedPreferences.Editor editor = getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit()
                .putInt("dict_id", dictionaryId).putInt("level_id", levelId);
        if (scores.state == GameOrchestrator.Phase.ongoing) {
            saveState(editor);
            editor.putString("phase", scores.state.name());
            scores.hmlStats.save(editor);
            scores.gameStats.saveState(editor);
        } else {
            editor.remove("board");
        }
        editor.apply();
    }

    public void showGameOverDialog(String title, String message) {
        // The final board stays on screen once the dialog is closed. That close starts
        // PromptManager's 15 s quiet period and the tutorial is submitted 6 s after its call, so
        // the call waits for the rest of that period.
        showDialog(title, message).setOnDismissListener(d ->
                handler.postDelayed(ShowCaseManager::showGameOverTutorial, 15001 - 6000));
    }

    public void showInfoDialog(String title, String message) {
        showDialog(title, message);
    }

    private DefaultDialog showDialog(String title, String message) {
        DefaultDialog dialog = new DefaultDialog.Builder(this).setTitle(title).setMessage(message)
                .setAffirmativeButton(getString(R.string.btn_ok), (d, which) -> d.dismiss())
                .build();
        dialog.show();
        return dialog;
    }

    // ---- what the screen shows ----

    public void updateScore(int previous, int score, boolean playerOne) {
        ((TextView) findViewById(playerOne ? R.id.player_score : R.id.droid_score)).setText(String.valueOf(score));
    }

    public void updateMoveHistory() {
        updateScore(scores.playerScore, scores.playerScore, true);
        updateScore(scores.droidScore, scores.droidScore, false);
        if (scoreSheet != null) scoreSheet.invalidate();
    }

    // ---- score sheet, score display, tips, tutorials, sharing ----

    /** Both move lists with their totals; nothing opens when they do not add up to the scores. */
    private void showScoreSheet() {
        if (scoreSheet == null) scoreSheet = new ScoreSheetDialog(this);
        scoreSheet.show(scores.droidMoves, scores.playerMoves, playerStarted);
    }

    /** The score display chosen in dialog.ScoreDialog applies from now on. */
    public void onScoreTypeChosen() {
        messageStyle = ScoreNotificationType.values()[PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(getString(R.string.key_score_notif_type), ScoreNotificationType.BUBBLE.ordinal())];
        // The bubbles are made once the screen is laid out.
        if (messageStyle != ScoreNotificationType.BUBBLE && playerBubble != null) {
            playerBubble.dismiss();
            droidBubble.dismiss();
        }
    }

    /** The tips open by themselves the first time the game screen is shown. */
    private void showTipsOnFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(getString(R.string.game_extras_key_tips_shown), false)) {
            return;
        }
        prefs.edit().putBoolean(getString(R.string.game_extras_key_tips_shown), true).apply();
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        new TipsDialog(this, metrics.widthPixels, metrics.heightPixels, metrics.density, true, -1).show();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** A dialog of this screen is open. */
    public boolean isBusy() {
        return !shownDialogs.isEmpty();
    }

    /** Key of this game for the prompts: one onboarding prompt per game screen. */
    public String getPromptContext() {
        return getScreenName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public String getPromptHost() {
        return getScreenName();
    }

    /**
     * After a great move (50 points, or 30 while the player has few bingos) offers to share it,
     * unless the player turned the offer off; Droid plays once the offer is closed.
     */
    private boolean offerToShareLastMove(Move move, int points, boolean fullRack) {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_share_last_move), true)
                || points < (ShareLastMoveDialog.isHighSkill(fullRack ? 1 : 0, getBaseContext()) ? 50 : 30)) {
            return false;
        }
        touchDisabled = true;
        updateControls();
        shareLastMove = new ShareLastMoveDialog(rootLayout, this, move.word.toUpperCase(), points);
        shareLastMove.show();
        return true;
    }

    public void onLastMoveShared() {
        CrashLogger.logMessage(Log.INFO, TAG, "Last move shared");
    }

    /** The share offer is closed: the game goes on with Droid's turn. */
    public void endShareLastMove(boolean unlockDrawer) {
        shareLastMove = null;
        if (scores.state == GameOrchestrator.Phase.ongoing) {
            startDroidTurn(1000);
        }
    }

    /** Request 23 is the share chooser: coming back from it closes the offer. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && shareLastMove != null) {
            shareLastMove.dismiss();
        }
    }

    /** The bag looks empty once no tile is left to draw. */
    public void updateBagInfo() {
        findViewById(R.id.bag_img).setAlpha(scores.tileBag.size() == 0 ? 0.3f : 1f);
    }

    public void showMessage(CharSequence message) {
        DefaultToast.make(this, message, 2500, DefaultToast.ToastColor.BLUE).show();
    }

    public void showColoredMessage(CharSequence message, int durationMs, DefaultToast.ToastColor color) {
        DefaultToast.make(this, message, durationMs, color).show();
    }

    /** Droid's move as a message, when scores are shown as messages. */
    public void showMoveResult(SpannableStringBuilder message) {
        if (messageStyle == ScoreNotificationType.TOAST) {
            showMessage(message);
        }
    }

    /**
     * A rejected word of a solo game is looked up in the other languages the player may mean (won
     * games, device languages); the second word valid in one of them asks whether to start a new
     * game in it, once per game.
     */
    public void onInvalidWord(String word) {
        CrashLogger.logMessage(Log.DEBUG, TAG, "Rejected word: " + word);
        if (!GuardFactory.isRemoteGuardEnabled()) return;
        String language = DictionarySpinnerAdapter.dictionaryLanguages[dictionaryId];
        List<DictionaryConfig> games = GuardFactory.getRecentGames(this);
        if (wrongWords == null) {
            List<String> deviceLanguages = new ArrayList<>();
            LocaleList locales = getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) deviceLanguages.add(locales.get(i).getLanguage());
            wrongWords = new WrongWordTracker(getGameId(), language, WrongWordTracker.pickContinueDicts(language, games,
                    deviceLanguages, Arrays.asList(DictionarySpinnerAdapter.dictionaryLanguages), GuardFactory.createSettings(this)),
                    !WrongWordTracker.hasNoWinIn(language, games), GuardFactory.createSettings(this));
        }
        if (!wrongWords.canAccept(word)) return;
        List<String> validIn = new ArrayList<>();
        for (String other : wrongWords.getDictionaries()) {
            if (!validators.containsKey(other)) validators.put(other, WordValidator.create(this, dictionaryOf(other, games)));
            if (validators.get(other) != null && validators.get(other).test(word)) validIn.add(other);
        }
        String found = wrongWords.addWord(getGameId(), wrongWords.getVersion(), true, word, validIn);
        if (found == null) return;
        wrongWords.lock();
        WelcomeActivity.submitGuard(this, "wrong_dict", () -> GuardDialogs.wrongDictDialog(this, language, found,
                word.toUpperCase(), TextUtils.join(", ", wrongWords.getWordsFor(found)), () -> {
                    // A new solo game in the other language replaces this one.
                    GuardFactory.createAdvisorWithoutGames(this).confirmLanguage(found);
                    int dictId = dictionaryOf(found, games);
                    getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit().putInt("dict_id", dictId).remove("board").apply();
                    startActivity(new Intent(this, GameActivity.class).putExtra("isSoloMode", true)
                            .putExtra("dict_id", dictId).putExtra("level_id", levelId));
                    finish();
                }, () -> wrongWords.recordContinue(found), null), () -> { });
    }

    /** The player's most used dictionary of a language, else its first one. */
    private static int dictionaryOf(String language, List<DictionaryConfig> games) {
        int dictId = WrongWordTracker.mostCommonDictionary(language, games);
        return dictId >= 0 ? dictId : Arrays.asList(DictionarySpinnerAdapter.dictionaryLanguages).indexOf(language);
    }

    public String getLanguageCode() {
        return scores.tileSet.getLanguage();
    }

    /** True when the game runs full screen. */
    public boolean isFullScreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Highlights the tiles of the last move (lists of columns and rows). */
    public void highlightLastMove(ArrayList columns, ArrayList rows) {
        for (LetterView lv : boardTiles) {
            for (int i = 0; i < columns.size(); i++) {
                if (lv.column == ((Number) columns.get(i)).intValue() && lv.row == ((Number) rows.get(i)).intValue()) {
                    lv.setHighlighted(true);
                }
            }
        }
    }

    /** Takes every locked tile off the screen; the move being made stays. */
    public void clearBoardTiles() {
        for (LetterView lv : boardTiles) rootLayout.removeView(lv);
        for (LetterView lv : lockedTiles) rootLayout.removeView(lv);
        lockedTiles.clear();
        boardState.clear();
        for (LetterView lv : placedTiles) boardState.setCell(lv.column, lv.row, lv.getLetter());
    }

    /** Puts every tile back over its cell or rack slot, after a zoom or a board redraw. */
    public void refreshBoard(boolean resized) {
        for (LetterView lv : allTiles()) {
            if (resized) lv.updateTextSize();
            lv.moveToCell();
            lv.requestLayout();
        }
        for (LetterView lv : rackLetters) {
            if (lv != null) lv.snapToRack();
        }
        playerBubble.positionOverTile();
        droidBubble.positionOverTile();
    }

    // ---- LetterView callbacks ----

    public void onLetterMovedToBoard(LetterView letter) {
        placedTiles.add(letter);
    }

    public void onLetterMovedToRack(LetterView letter) {
        placedTiles.remove(letter);
    }

    /** The rack order changed: every tile goes to its slot. */
    public void onRackChanged() {
        for (int i = 0; i < rackLetters.size(); i++) {
            LetterView lv = rackLetters.get(i);
            if (lv != null) {
                lv.column = i;
                lv.snapToRack();
            }
        }
    }

    public void updateControls() {
        boolean myTurn = !touchDisabled;
        findViewById(R.id.btn_play).setEnabled(myTurn && hasPlacedLetters());
        findViewById(R.id.btn_recall).setEnabled(myTurn && hasPlacedLetters());
        findViewById(R.id.btn_shuffle).setEnabled(myTurn);
        findViewById(R.id.btn_pass).setEnabled(myTurn);
        findViewById(R.id.btn_renew).setEnabled(myTurn);
    }

    /** Shows on the Play button what the move being made would score. */
    public void updateScorePreview() {
        int points = hasPlacedLetters() ? scores.submitPlayerMove(allTiles(), true) : -1;
        ((Button) findViewById(R.id.btn_play)).setText(points >= 0
                ? getString(R.string.game_screen_btn_play_score, points) : getString(R.string.game_screen_btn_play));
    }

    public boolean hasPlacedLetters() {
        return !placedTiles.isEmpty();
    }

    public void showSubmitControls() {
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
    }

    public void hideSubmitControls() {
        ((Button) findViewById(R.id.btn_play)).setText(R.string.game_screen_btn_play);
    }

    /** Lets the player choose the letter of a blank put on the board. */
    public void showBlankLetterDialog(final LetterView blank) {
        TreeSet<Character> letters = new TreeSet<>();
        for (char c : scores.tileSet.getLetters()) {
            if (c != '?') letters.add(c);
        }
        char[] choices = new char[letters.size()];
        int i = 0;
        for (char c : letters) choices[i++] = c;
        // A tap on a WildcardTileView gives the blank its letter and closes the dialog.
        DefaultDialog.Builder builder = new DefaultDialog.Builder(this).setTitle(getString(R.string.game_tools_pick_blank_title));
        builder.setCustomContent(new PickWildcardDialog(this).setLetters(this, choices, blank, builder.getDialog()));
        builder.build().show();
    }

    // ---- pass, swap, teacher, bag ----

    /** A pass or a swap: a scoreless turn; four in a row end the game (isGameOver). */
    private void endScorelessTurn(Move move) {
        (soloMode || playerOneTurn ? scores.playerMoves : scores.droidMoves).add(move);
        scores.consecutivePasses++;
        updateMoveHistory();
        scores.refreshLettersLeft();
        if (scores.isGameOver()) {
            endGame();
        } else if (soloMode) {
            startDroidTurn(1000);
        } else {
            passPhone(!playerOneTurn);
        }
    }

    private void endGame() {
        touchDisabled = true;
        updateControls();
        if (soloMode) {
            scores.finishRound();
            saveSoloGame();
        } else {
            scores.showGameOver();
            savePnpGame();
        }
    }

    private void passTurn() {
        if (touchDisabled) return;
        recallTiles();
        scores.gameStats.onPlayerPass(null, SystemClock.elapsedRealtime());
        endScorelessTurn(new Move(Move.MoveKind.PASS, rackText()));
    }

    private void showSwapDialog() {
        if (touchDisabled) return;
        if (scores.tileBag.size() < 7) {
            showMessage(getString(R.string.game_tools_swap_bag_low));
            return;
        }
        recallTiles();
        final ArrayList<LetterView> rack = new ArrayList<>();
        for (LetterView lv : rackLetters) {
            if (lv != null) rack.add(lv);
        }
        final ArrayList<BlankLetterView> choices = new ArrayList<>();
        new DefaultDialog.Builder(this).setTitle(getString(R.string.game_tools_swap_title))
                .setCustomContent(new SwapLettersDialog(this).fillSwapLetters(this, rack, choices))
                .setAffirmativeButton(getString(R.string.btn_ok), (d, which) -> {
                    d.dismiss();
                    swapTiles(rack, choices);
                })
                .setDismissiveButton(getString(R.string.game_tools_cancel), (d, which) -> d.dismiss())
                .build().show();
    }

    /** The tiles tapped in the dialog go back into the bag once the new ones are drawn. */
    private void swapTiles(List<LetterView> rack, List<BlankLetterView> choices) {
        StringBuilder given = new StringBuilder();
        for (int i = 0; i < choices.size(); i++) {
            if (!choices.get(i).isLocked()) {
                LetterView lv = rack.get(i);
                given.append(lv.getLetter());
                rackLetters.set(rackLetters.indexOf(lv), null);
                rootLayout.removeView(lv);
            }
        }
        if (given.length() == 0) return;
        refillRack(true);
        for (int i = 0; i < given.length(); i++) scores.tileBag.addTile(given.charAt(i));
        scores.gameStats.onPlayerSwap(given.toString(), null, SystemClock.elapsedRealtime());
        endScorelessTurn(new Move(Move.MoveKind.SWAP, rackText()));
    }

    /** The best move the last rack could have made on the board before the last move. */
    private void showTeacher() {
        Move best = scores.lastPlayerMove == null ? null : scores.analyzeRack(scores.playerRackText);
        if (best == null) {
            showMessage(getString(R.string.game_tools_teacher_none));
            return;
        }
        scores.gameStats.onTeacherLesson();
        scores.gameStats.onDefinitionTeacher();
        showDefinition(best.word);
        ArrayList columns = new ArrayList();
        ArrayList rows = new ArrayList();
        Board lesson = scores.savedBoard.clone();
        lesson.fillFromMove(best, columns, rows);
        final ArrayList<LetterView> shown = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            int x = ((Number) columns.get(i)).intValue();
            int y = ((Number) rows.get(i)).intValue();
            LetterView lv = new LetterView(this, lesson.getCell(x, y), true, x, y, true, true);
            rootLayout.addView(lv, new RelativeLayout.LayoutParams((int) LetterViewBase.cellSize, (int) LetterViewBase.cellSize));
            lv.moveToCell();
            shown.add(lv);
        }
        showDialog(getString(R.string.game_tools_teacher_title), getString(R.string.game_tools_teacher_best,
                best.word.toUpperCase(), best.score, scores.lastPlayerMove.word.toUpperCase(), scores.lastPlayerMove.score))
                .setOnDismissListener(d -> {
                    for (LetterView lv : shown) rootLayout.removeView(lv);
                });
    }

    /** The tiles the player has not seen: the bag and the other rack. */
    private void showBag() {
        ArrayList unseen = new ArrayList(scores.tileBag.getTiles());
        if (soloMode) {
            for (char c : scores.droidRack.toCharArray()) unseen.add(c);
        } else {
            unseen.addAll(LetterView.toCharList(playerOneTurn ? player2Rack : player1Rack));
        }
        new DefaultDialog.Builder(this).setTitle(getString(R.string.game_tools_bag_title))
                .setCustomContent(new ShowBagContentDialog(this).fillBagContent(this, unseen, scores.tileSet.getLetters()))
                .setAffirmativeButton(getString(R.string.btn_ok), (d, which) -> d.dismiss())
                .build().show();
    }

    /** Pass-and-play: the next player's rack shows once they have the phone. */
    private void passPhone(final boolean playerOne) {
        for (LetterView lv : rackLetters) {
            if (lv != null) lv.setVisibility(View.GONE);
        }
        playerOneTurn = playerOne;
        savePnpGame();
        DefaultDialog dialog = new DefaultDialog.Builder(this).setTitle(getString(R.string.game_tools_pass_phone_title))
                .setCustomContent(new PassPhoneDialog(this).setTextParts(getString(R.string.game_tools_pass_phone_to),
                        playerOne ? player1Name : player2Name))
                .setAffirmativeButton(getString(R.string.btn_ok), (d, which) -> d.dismiss())
                .build();
        dialog.setOnDismissListener(d -> setTurn(playerOne, false));
        dialog.show();
    }

    // ---- saving and resuming ----

    /** The board as 225 letters, '_' for an empty cell. */
    private static String boardText(Board board) {
        StringBuilder text = new StringBuilder();
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) text.append(board.getCell(x, y));
        }
        return text.toString();
    }

    private static Board readBoard(String text) {
        Board board = new Board(15);
        for (int i = 0; i < text.length(); i++) board.setCell(i / 15, i % 15, text.charAt(i));
        return board;
    }

    private static String rackString(List<LetterView> rack) {
        StringBuilder text = new StringBuilder();
        for (Object c : LetterView.toCharList(new ArrayList<>(rack))) text.append(c);
        return text.toString();
    }

    /** What a solo and a pass-and-play game both keep: board, bag, racks, scores, counters, moves. */
    private void saveState(SharedPreferences.Editor editor) {
        Gson gson = new Gson();
        editor.putString("board", boardText(scores.board))
                .putString("savedBoard", scores.savedBoard == null ? null : boardText(scores.savedBoard))
                .putString("bag", scores.tileBag.toString())
                .putString("rack1", rackString(soloMode ? rackLetters : player1Rack))
                .putString("rack2", soloMode ? scores.droidRack : rackString(player2Rack))
                .putInt("playerScore", scores.playerScore).putInt("droidScore", scores.droidScore)
                .putInt("consecutivePasses", scores.consecutivePasses).putInt("droidTurnCount", scores.droidTurnCount)
                .putInt("playerMoveCount", scores.playerMoveCount).putInt("playerFullRackCount", scores.playerFullRackCount)
                .putInt("bestScore", scores.bestScore).putString("bestWord", scores.bestWord)
                .putBoolean("playerStarted", playerStarted).putBoolean("playerOneTurn", playerOneTurn)
                .putString("playerRackText", scores.playerRackText)
                .putString("lastPlayerMove", gson.toJson(scores.lastPlayerMove))
                .putString("finalMoves", gson.toJson(scores.playerMoves)).putString("moveLog", gson.toJson(scores.droidMoves))
                .putString("candidateMoves", gson.toJson(scores.candidateMoves));
    }

    private void savePnpGame() {
        SharedPreferences.Editor editor = getSharedPreferences("GAME_STATE_2P", MODE_PRIVATE).edit()
                .putBoolean("isGameOngoing", scores.state == GameOrchestrator.Phase.ongoing)
                .putString("p1Name", player1Name).putString("p2Name", player2Name).putInt("dico_id", dictionaryId);
        saveState(editor);
        editor.apply();
    }

    private void putOnRack(List<LetterView> rack, String letters) {
        for (int slot = 0; slot < letters.length(); slot++) {
            LetterView lv = new LetterView(this, letters.charAt(slot), false, slot, 0, false, false);
            rootLayout.addView(lv, new RelativeLayout.LayoutParams((int) LetterView.tileSize, (int) LetterView.tileSize));
            rack.set(slot, lv);
            lv.snapToRack();
        }
    }

    /**
     * Puts back the saved game, as it was when its last turn began: a solo game when the welcome
     * screen asked to resume it, a pass-and-play game while one goes on. False when there is none.
     */
    private boolean resumeGame(Bundle extras) {
        SharedPreferences state = getSharedPreferences(soloMode ? "GAME_STATE" : "GAME_STATE_2P", MODE_PRIVATE);
        if (!state.contains("board")
                || (soloMode ? !extras.getBoolean("resume_game") : !state.getBoolean("isGameOngoing", false))) {
            return false;
        }
        Gson gson = new Gson();
        Type moves = new TypeToken<ArrayList<Move>>() {}.getType();
        scores.board = readBoard(state.getString("board", ""));
        scores.savedBoard = state.contains("savedBoard") ? readBoard(state.getString("savedBoard", "")) : null;
        scores.tileBag.setTiles(state.getString("bag", ""));
        scores.playerScore = state.getInt("playerScore", 0);
        scores.droidScore = state.getInt("droidScore", 0);
        scores.consecutivePasses = (byte) state.getInt("consecutivePasses", 0);
        scores.droidTurnCount = (byte) state.getInt("droidTurnCount", 0);
        scores.playerMoveCount = state.getInt("playerMoveCount", 0);
        scores.playerFullRackCount = state.getInt("playerFullRackCount", 0);
        scores.bestScore = state.getInt("bestScore", 0);
        scores.bestWord = state.getString("bestWord", null);
        scores.playerRackText = state.getString("playerRackText", null);
        scores.lastPlayerMove = gson.fromJson(state.getString("lastPlayerMove", "null"), Move.class);
        scores.playerMoves = gson.fromJson(state.getString("finalMoves", "[]"), moves);
        scores.droidMoves = gson.fromJson(state.getString("moveLog", "[]"), moves);
        scores.candidateMoves.addAll(gson.<List<Move>>fromJson(state.getString("candidateMoves", "[]"), moves));
        scores.state = GameOrchestrator.Phase.valueOf(state.getString("phase", GameOrchestrator.Phase.ongoing.name()));
        playerStarted = state.getBoolean("playerStarted", true);
        playerOneTurn = state.getBoolean("playerOneTurn", true);
        scores.drawBoardTiles();
        updateMoveHistory();
        scores.refreshLettersLeft();
        if (soloMode) {
            scores.setHmlStats(HmlAbTest.GameStats.load(state));
            scores.gameStats = EventLogger.restoreReport(this, state, scores.hmlStats.gameId, true, true, true);
            scores.droidRack = state.getString("rack2", "");
            putOnRack(rackLetters, state.getString("rack1", ""));
            if (playerOneTurn) {
                scores.gameStats.startTurnTimer(SystemClock.elapsedRealtime());
                startPlayerTurn();
            } else {
                startDroidTurn(1000);
            }
        } else {
            putOnRack(player1Rack, state.getString("rack1", ""));
            putOnRack(player2Rack, state.getString("rack2", ""));
            for (LetterView lv : player2Rack) {
                if (lv != null) lv.setVisibility(View.GONE);
            }
            passPhone(playerOneTurn);
            updateControls();
        }
        return true;
    }

    /** A swipe over a word on the board shows that word's definition. */
    public void handleSwipe(boolean horizontal, byte x0, byte y0, byte x1, byte y1) {
        Move move = scores.findSwipeMove(horizontal, x0, y0, x1, y1);
        if (move != null) {
            scores.gameStats.onDefinitionBySwipe();
            showDefinition(move.word);
        }
    }

    /** Looks the word up off the main thread, then shows "WORD : definition" or the not-found text in the definition box. */
    public void showDefinition(String word) {
        if (definitionSource == null) {
            String language = getLanguageCode();
            ServerList servers = ServerList.fromPreferences(this, language);
            switch (language) {
                case "fr": definitionSource = new FrenchDefFetcher(servers); break;
                case "it": definitionSource = new ItalianDefFetcher(servers); break;
                case "es": definitionSource = new SpanishDefFetcher(servers); break;
                case "de": definitionSource = new GermanDefFetcher(servers); break;
                case "nl": definitionSource = new DutchDefFetcher(servers); break;
                case "pl": definitionSource = new PolishDefFetcher(servers); break;
                default: definitionSource = new EnglishDefFetcher(servers);
            }
        }
        DefinitionSource source = definitionSource;
        definitionExecutor.execute(() -> {
            String[] found = source.search(word);
            handler.post(() -> ((TextView) findViewById(R.id.definition)).setText("NOT_FOUND".equals(found[1])
                    ? getString(R.string.game_definitions_not_found, word.toUpperCase())
                    : Html.fromHtml("<b> " + found[0].toUpperCase() + " : </b> " + found[1])));
        });
    }
}
