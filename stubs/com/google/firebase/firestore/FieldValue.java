// Small working replacement for Cloud Firestore (a server): documents are kept in memory.
// A field value is resolved against the stored value when it is written.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;

public abstract class FieldValue {
    abstract Object resolve(Object stored);

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object resolve(Object stored) {
                return new Timestamp(new Date());
            }
        };
    }

    public static FieldValue increment(final long l) {
        return new FieldValue() {
            @Override
            Object resolve(Object stored) {
                return stored instanceof Number ? ((Number) stored).longValue() + l : l;
            }
        };
    }
}
