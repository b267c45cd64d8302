/*
 * Carries one ad task from the server response to the download and end-card code. Gson fills the
 * snake_case fields, so their names must match the JSON keys. Three nested classes hold creative
 * ids, extra task settings and tip texts, and expose only getters. Four client fields, currBytes,
 * totalBytes, fileName and downLoadStatus, have setters for updating the object locally.
 * Serializable lets the whole object, nested parts included, pass through Intent extras.
 */
package com.midevio.ads;

import java.io.Serializable;

/**
 * One task as the server sends it (parsed by Gson), plus the client-side download progress. It
 * travels to the end cards in the Intent extra "appDownload_info".
 */
public class AppDownloadInfo implements Serializable {

    /**
     * Gson sets these private fields by name through reflection, so renaming one leaves it null
     * after parsing without any error.
     */
    private String task_uuid;
    private String req_id;
    private String app_name;
    private String package_name;
    /**
     * A byte count held as a string.
     */
    private String package_size;
    private String icon;
    private String download_url;
    /**
     * 1 is a direct download; any other value goes through the app market.
     */
    private int download_type;
    private String money;
    private String unit;
    private String step;
    /**
     * A missing "creative", "extra" or "tips" object leaves its field null, so callers must check
     * for null before using a nested getter.
     */
    private Creative creative;
    private Extra extra;
    private Tips tips;

    /**
     * These fields are set on the client. Any key absent from the JSON leaves a long or int at 0
     * and a String at null.
     */
    private long currBytes;
    private long totalBytes;
    private String fileName;
    private int downLoadStatus;

    /**
     * Each nested class must also be Serializable, or serializing the outer object with that field
     * set throws NotSerializableException.
     */
    public static class Creative implements Serializable {
        private String creative_id;
        private String slot_id;
        private String slot_type;
        /**
         * This is the value InstallInfo keeps as endcardId.
         */
        private String landingpage_type;

        public String getCreative_id() {
            return creative_id;
        }

        public String getSlot_id() {
            return slot_id;
        }

        public String getSlot_type() {
            return slot_type;
        }

        public String getLandingpage_type() {
            return landingpage_type;
        }
    }

    public static class Extra implements Serializable {
        private String task_type;
        private String convert_aim;
        private int deeplink_support;

        public String getTask_type() {
            return task_type;
        }

        public String getConvert_aim() {
            return convert_aim;
        }

        public int getDeeplink_support() {
            return deeplink_support;
        }
    }

    /**
     * Each tip is optional, and any key absent from the JSON leaves its getter returning null.
     */
    public static class Tips implements Serializable {
        private String reward_tip;
        private String download_finish_tip;
        private String task_open_start_tip;
        private String task_first_interrupt_tip;
        private String task_interrupt_tip;

        public String getReward_tip() {
            return reward_tip;
        }

        public String getDownload_finish_tip() {
            return download_finish_tip;
        }

        public String getTask_open_start_tip() {
            return task_open_start_tip;
        }

        public String getTask_first_interrupt_tip() {
            return task_first_interrupt_tip;
        }

        public String getTask_interrupt_tip() {
            return task_interrupt_tip;
        }
    }

    public String getTask_uuid() {
        return task_uuid;
    }

    public String getReq_id() {
        return req_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_size() {
        return package_size;
    }

    public String getIcon() {
        return icon;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getDownload_type() {
        return download_type;
    }

    public String getMoney() {
        return money;
    }

    public String getUnit() {
        return unit;
    }

    public String getStep() {
        return step;
    }

    public Creative getCreative() {
        return creative;
    }

    public Extra getExtra() {
        return extra;
    }

    public Tips getTips() {
        return tips;
    }

    public long getCurrBytes() {
        return currBytes;
    }

    public void setCurrBytes(long currBytes) {
        this.currBytes = currBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }
}
