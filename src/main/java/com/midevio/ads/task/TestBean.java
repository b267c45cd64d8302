package com.midevio.ads.task;

/**
 * The server's answer to a test-task request: data.task_uuid.
 */
public class TestBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String task_uuid;

        public String getTask_uuid() {
            return task_uuid;
        }
    }
}
