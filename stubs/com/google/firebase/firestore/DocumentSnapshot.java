// Small working replacement for Cloud Firestore (a server): documents are kept in memory.
// Server timestamps are set when written, so every behaviour reads the same value.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    public enum ServerTimestampBehavior { ESTIMATE }

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public String getString(String field) {
        return (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.get(field);
    }

    public Timestamp getTimestamp(String field, ServerTimestampBehavior behavior) {
        return (Timestamp) data.get(field);
    }
}
