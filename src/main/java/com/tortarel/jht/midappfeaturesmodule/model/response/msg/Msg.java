/*
 * Room entity for one stored message. Each public field is a column of MSG_TABLE, and the getters
 * and setRead give bean-style access to those fields. Of the fields, only isRead has a setter
 * here.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.msg;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One message of the user's message list, as received and as stored in MSG_TABLE (uid is the
 * user it was received for).
 */
@Entity(tableName = "MSG_TABLE")
public class Msg {

    /**
     * With autoGenerate, a row inserted with id 0 gets the next id from the database.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String uid;
    public String gid;
    public String title;
    public String body;
    public String time;
    public String from_co_name;
    public String url;
    public String type;
    public String data;
    public boolean isRead;

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public String getFrom_co_name() {
        return from_co_name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public boolean getRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
