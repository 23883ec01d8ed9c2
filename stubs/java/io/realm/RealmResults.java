// Stand-in for io.realm.RealmResults (Realm for Android 0.8x); not the real library.
// A plain list of the objects read from the realm file.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
