// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app: only the calls the app makes.
package com.colintmiller.simplenosql;

import java.util.List;

public interface RetrievalCallback<T> {

    void retrievedResults(List<NoSQLEntity<T>> entities);
}
