// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app: only the calls the app makes.
package com.colintmiller.simplenosql;

public class NoSQLEntity<T> {

    final String bucket;
    final String id;
    private T data;

    public NoSQLEntity(String bucket, String id) {
        this.bucket = bucket;
        this.id = id;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
