// Small working replacement for Cloud Firestore (a server): documents are kept in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Only equality filters exist, compared with Objects.equals, so an Integer filter never matches a
 * stored Long, while Firestore matches numbers by value.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalTo;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> equalTo) {
        this.firestore = firestore;
        this.path = path;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new HashMap<>(equalTo);
        filters.put(field, value);
        return new Query(firestore, path, filters);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map<String, Object> document : firestore.documents(path).values()) {
                boolean match = true;
                for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
                    match &= Objects.equals(document.get(filter.getKey()), filter.getValue());
                }
                if (match) {
                    found.add(new QueryDocumentSnapshot(document));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
