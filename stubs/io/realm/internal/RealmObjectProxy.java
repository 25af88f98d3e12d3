// Stand-in for Realm Java (io.realm, not served): the interface of Realm's generated proxy classes. This store keeps
// plain model objects and makes no proxies, so no stored object implements it.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
