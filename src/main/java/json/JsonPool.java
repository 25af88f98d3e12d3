/*
 * Sets a pool size once at class load from a system property, falling back to 2097152.
 */
package json;

import core.Failure;
import core.Result;
import text.ParserBase;

public abstract class JsonPool {
    private static final int poolSize;

    static {
        int resultSystem;
        Object result;
        try {
            // Any throwable while reading or parsing the property is caught, wrapped as a failure
            // result and then treated like an absent value.
            Result.ResultHolder resultHolder = Result.holder;
            String property = System.getProperty("kotlinx.serialization.json.pool.size");
            result = Result.of(property != null ? ParserBase.parseIntOrNull(property) : null);
        } catch (Throwable t) {
            Result.ResultHolder resultHolder2 = Result.holder;
            result = Result.of(Failure.create(t));
        }
        if (Result.isFailure(result)) {
            result = null;
        }
        Integer resultInt = (Integer) result;
        // A missing property, a failed read or a null parse result all give 2097152; otherwise the
        // parsed value is used.
        if (resultInt != null) {
            resultSystem = resultInt.intValue();
        } else {
            resultSystem = 2097152;
        }
        poolSize = resultSystem;
    }

    public static final int getPoolSize() {
        return poolSize;
    }
}
