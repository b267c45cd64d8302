package com.midevio.ads.task;

/**
 * The server's answer to a status report or step query: data.task_status.
 */
public class ReportResponseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String task_status;

        public String getTask_status() {
            return task_status;
        }
    }
}
