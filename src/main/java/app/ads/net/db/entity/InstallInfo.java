package app.ads.net.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One started install, kept so that init can report install_finish for an app that was installed
 * while the SDK was not running. endcardId holds the task's landing-page type.
 */
@Entity(tableName = "install_info")
public class InstallInfo {
    @PrimaryKey
    @NonNull
    public String taskUuid = "";
    public String pkgname;
    public long createTime;
    public String reqId;
    public String slotType;
    public String slotId;
    public String createId;
    public String endcardId;
}
