package com.midevio.ads.task;

/**
 * The server's answer to the remaining-tasks check: data.is_empty.
 */
public class EmptyBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public boolean is_empty;
    }
}
