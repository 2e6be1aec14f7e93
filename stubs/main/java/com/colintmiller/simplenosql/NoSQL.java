// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app: only the calls the app makes.
package com.colintmiller.simplenosql;

import android.content.Context;

/**
 * Entities are kept as JSON files under getFilesDir()/simplenosql/<bucket>/<id>.json. Saving and
 * retrieving run synchronously on the calling thread.
 */
public final class NoSQL {

    private final Context context;

    private NoSQL(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static NoSQL with(Context context) {
        return new NoSQL(context);
    }

    public <T> QueryBuilder<T> using(Class<T> type) {
        return new QueryBuilder<>(context, type);
    }
}
