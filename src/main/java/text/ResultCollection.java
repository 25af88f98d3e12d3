package text;

import callbacks.Callback2;

import java.util.Collection;

/**
 * A raw Collection that also serves as a Callback2.
 */
public interface ResultCollection extends Collection, Callback2 {
}
