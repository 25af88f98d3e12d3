// Stand-in for Realm Java (io.realm, not served): marker of a class that can be stored in a Realm.
package io.realm;

public interface RealmModel {
}
