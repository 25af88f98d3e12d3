/*
 * Wraps a single boolean, fixed at construction, as a Wrapper implementation.
 */
package flag;

import model.wrap.Wrapper;

public final class BooleanFlag implements Wrapper {

    private final boolean value;

    public BooleanFlag(boolean b){
        this.value = b;
    }
}
