// Stand-in for io.realm.Realm (Realm for Android 0.8x); not the real library.
// Keeps each realm as one JSON file in the app's files dir ("default.realm" unless named):
// { "<class name>": { "<primary key>": { <the object's fields> } } }, read when the instance is
// opened and written back on commitTransaction. Objects are turned into JSON and back with Gson.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

public final class Realm {

    private static final String DEFAULT_REALM_NAME = "default.realm";
    private static final Gson GSON = new Gson();

    private final File file;
    private JsonObject data;

    private Realm(File file) {
        this.file = file;
        this.data = read(file);
    }

    public static Realm getInstance(Context context) {
        return getInstance(context, DEFAULT_REALM_NAME);
    }

    public static Realm getInstance(Context context, String fileName) {
        return new Realm(new File(context.getFilesDir(), fileName));
    }

    public void beginTransaction() {
        data = read(file);
    }

    public void commitTransaction() {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        String className = object.getClass().getName();
        JsonObject table = data.getAsJsonObject(className);
        if (table == null) {
            table = new JsonObject();
            data.add(className, table);
        }
        table.add(primaryKey(object), GSON.toJsonTree(object));
        return object;
    }

    /** Every stored object of the class, in the order they were first stored. */
    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        RealmResults<E> results = new RealmResults<E>();
        JsonObject table = data.getAsJsonObject(clazz.getName());
        if (table != null) {
            for (Map.Entry<String, JsonElement> row : table.entrySet()) {
                results.add(GSON.fromJson(row.getValue(), clazz));
            }
        }
        return results;
    }

    /** Writes a copy of the committed realm; fails if the destination exists. */
    public void writeCopyTo(File destination) throws IOException {
        Files.write(destination.toPath(), read(file).toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
    }

    public void close() {
        data = null;
    }

    private static JsonObject read(File file) {
        if (!file.exists()) {
            return new JsonObject();
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static String primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    field.setAccessible(true);
                    return String.valueOf(field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
    }
}
