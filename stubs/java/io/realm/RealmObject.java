// Stand-in for io.realm.RealmObject (Realm for Android 0.8x); not the real library.
// Base class of the objects a stand-in Realm stores; their non-static fields are what is stored.
package io.realm;

public abstract class RealmObject {
}
