// Stand-in for io.realm.annotations.PrimaryKey (Realm for Android 0.8x); not the real library.
// Marks the field whose value identifies a stored object (copyToRealmOrUpdate replaces by it).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
