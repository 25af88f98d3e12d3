// Stand-in for Realm Java (io.realm, not served): base class of the stored model classes; holds no state of its own.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
