/*
 * Wraps a Boolean in a BooleanFlag, fixed at construction.
 */
package model.wrap;

import flag.BooleanFlag;

public class BooleanSource implements ValueSource {
    private final BooleanFlag wrapped;

    public BooleanSource(Boolean value) {
        this.wrapped = new BooleanFlag(value);
    }
}
