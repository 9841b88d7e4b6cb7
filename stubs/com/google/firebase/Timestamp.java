// Stand-in for Firebase's Timestamp: it holds a Date.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final Date date;

    public Timestamp(Date date) {
        this.date = new Date(date.getTime());
    }

    public Date toDate() {
        return new Date(date.getTime());
    }
}
