// Stand-in for Firebase Realtime Database's DataSnapshot: the data at one path of the in-process
// store, read back into new objects with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement data;

    DataSnapshot(JsonElement data) {
        this.data = data;
    }

    public long getChildrenCount() {
        return data != null && data.isJsonObject() ? data.getAsJsonObject().size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : data.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(data, valueType);
    }
}
