package app.scrabble;

import com.android.movegenerator.MoveScoreEstimator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Floor difficulty levels for computer moves.
 * <p>
 * Each floor mode has a {@code floor} value that is a multiple of 5
 * in the range [5, 90].
 * <p>
 * The legacy mode uses the LEGACY algorithm.
 * Floor modes use the HYBRID algorithm with a static floor.
 * <p>
 * <b>Per-language calibration:</b> entries in floorBonuses raise the
 * effective floor for some languages.
 *
 */
public class FloorMode {

    // --- Static instances ---

    public static final FloorMode legacy  = new FloorMode("LEGACY", Rack.Algorithm.LEGACY, 0);

    // --- Per-language floor bonuses ---
    // Key = language code, Value = minimum effective floor for that language
    private static final Map floorBonuses = new HashMap();
    static {
        // German floors are raised to at least 85, so FLOOR_70 becomes 85 there while FLOOR_90
        // stays 90.
        floorBonuses.put("de", 85);
    }

    private final String label;
    private final Rack.Algorithm kind;
    private final int floor;

    private FloorMode(String label, Rack.Algorithm kind, int floor) {
        this.label = label;
        this.kind  = kind;
        this.floor = floor;
    }

    /**
     * Returns the per-language floor for a given raw floor value.
     * If the language has a bonus entry, the result is at least that value.
     * Languages without an entry keep the raw floor.
     */
    static int withBonus(int floor, String lang) {
        // A language with no entry, including null, gets no bonus and keeps the raw floor.
        Integer bonus = (Integer) floorBonuses.get(lang);
        return (bonus != null) ? Math.max(floor, bonus) : floor;
    }

    // --- Factory ---

    /**
     * Parse a FloorMode from a stored preference string.
     * Accepts "LEGACY" for the legacy algorithm, or "FLOOR_{N}" where N
     * is a multiple of 5 in [5, 90] (e.g. FLOOR_70, FLOOR_45).
     *
     * @return the matching FloorMode, or null if unrecognized
     */
    public static FloorMode parse(String pref) {
        if (pref == null) return null;
        // Uppercasing with a fixed locale keeps "floor_45" parsing the same on every device
        // locale.
        String upper = pref.trim().toUpperCase(Locale.ENGLISH);
        if (upper.equals("LEGACY")) return legacy;
        if (upper.startsWith("FLOOR_")) {
            try {
                // The prefix "FLOOR_" is six characters, so the number starts at index 6; an empty
                // or non-numeric remainder falls through to null.
                int parsedFloor = Integer.parseInt(upper.substring(6));
                // Values outside the steps of 5, such as FLOOR_47 or FLOOR_95, are rejected and
                // return null.
                if (parsedFloor >= 5 && parsedFloor <= 90 && parsedFloor % 5 == 0)
                    return new FloorMode(upper, Rack.Algorithm.HYBRID, parsedFloor);
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    // --- Apply to rack ---

    /**
     * Set this mode on a rack.
     * Pass the movegen so that a quality value can be computed
     * for hybrid modes.
     *
     * For hybrid modes, applies the per-language floor bonus
     * before computing the quality value.
     *
     * @param rack the rack to configure
     * @param movegen the move generator (needed for quality ranking)
     * @param lang the current language (e.g. "en", "de") for per-language bonus
     */
    public void apply(Rack rack, MoveScoreEstimator movegen, String lang) {
        // threshold stays -1 for the legacy mode, or when no movegen is given.
        float threshold = -1f;
        if (this.isHybrid() && movegen != null) {
            int effectiveFloor = withBonus(floor, lang);
            threshold = MoveScoreEstimator.lookupScore(lang, effectiveFloor);
        }
        rack.setAlgorithm(kind, movegen, threshold);
        // Hybrid modes always force the NEVER rule after setting the algorithm; the legacy mode
        // leaves the rack's rule as it was.
        if (kind == Rack.Algorithm.HYBRID) {
            rack.setQRule(Rack.QRule.NEVER);
        }
    }

    // --- Accessors ---

    public String getLabel() { return label; }
    public boolean isHybrid() { return kind == Rack.Algorithm.HYBRID; }

    @Override
    public String toString() {
        return label;
    }
}
