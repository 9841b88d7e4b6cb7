// Small working replacement for Cloud Firestore (a server): documents are kept in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Firestore, which rejects unsupported field types, any value is stored as given, except
 * that an Integer is widened to Long, as Firestore reads whole numbers back.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path, String id) {
        this.firestore = firestore;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Every set here merges, the only option FireConnector uses. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        write(data);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(new DocumentSnapshot(firestore.documents(path).get(id)));
        }
    }

    void write(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> stored = firestore.documents(path).computeIfAbsent(id, key -> new HashMap<>());
            for (Map.Entry<String, Object> field : data.entrySet()) {
                Object value = field.getValue();
                if (value instanceof FieldValue) {
                    value = ((FieldValue) value).resolve(stored.get(field.getKey()));
                } else if (value instanceof Integer) {
                    value = ((Integer) value).longValue(); // whole numbers are kept as 64-bit
                }
                stored.put(field.getKey(), value);
            }
        }
    }
}
