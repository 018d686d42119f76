// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
// serves: a small working store inside the process, shared by every screen, in place of the online
// world-record board. Values are kept as Gson JSON trees under their paths.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final JsonObject root = new JsonObject();
    private final Map<ValueEventListener, String> listenedPaths = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    JsonElement read(String path) {
        JsonElement node = root;
        for (String key : path.split("/")) {
            if (!node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    void write(String path, JsonElement value) {
        String[] keys = path.split("/");
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement child = node.get(keys[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(keys[i], child);
            }
            node = child.getAsJsonObject();
        }
        node.add(keys[keys.length - 1], value);
        // A listener hears a change at its own path, under it or above it.
        for (Map.Entry<ValueEventListener, String> listened : listenedPaths.entrySet()) {
            String listenedPath = listened.getValue();
            if ((path + "/").startsWith(listenedPath + "/") || listenedPath.startsWith(path + "/")) {
                listened.getKey().onDataChange(new DataSnapshot(read(listenedPath)));
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        listenedPaths.put(listener, path);
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    void unlisten(ValueEventListener listener) {
        listenedPaths.remove(listener);
    }
}
