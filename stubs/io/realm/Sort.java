// Stand-in for Realm Java (io.realm, not served): the order of a sorted query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
