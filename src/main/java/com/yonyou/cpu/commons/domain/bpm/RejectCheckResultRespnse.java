/*
 * Holds the steps a pending task can be sent back to, each an Activity with its step code and
 * name. The activities list is null until set, so iterating an unset list throws
 * NullPointerException.
 */
package com.yonyou.cpu.commons.domain.bpm;

import java.util.List;

/**
 * 当前待办可以驳回到的环节
 *
 */
public class RejectCheckResultRespnse {
    private List<Activity> activities;

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    /**
     * 可驳回的环节
     */
    public static class Activity {
        private String id;// 环节编码
        private String name;// 环节名称

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
