/*
 * Holds a task id and a count string; the status and message setters accept values but store
 * nothing.
 */
package com.example.signal.ads.core.bean;

import android.text.TextUtils;

public class TaskInfo {
    private  String taskId;
    private  String count;

    public String getTaskId() {
        return taskId;
    }

    /**
     * A null or empty count is replaced by "0" and stored, so later calls also return "0".
     */
    public String getCount() {
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        return count;

    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setStatus(String status) {
    }

    public void setMessage(String message) {
    }
}
