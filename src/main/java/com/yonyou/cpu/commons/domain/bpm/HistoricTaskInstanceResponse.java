/*
 * Holds one completed task from an approval history, with a nested Participant for the person who
 * handled it. Its no-argument constructor and setters let a Jackson mapper such as the one in
 * JsonResultUtil fill it from a JSON reply.
 */
package com.yonyou.cpu.commons.domain.bpm;

/**
 * 审批历史中已完成的一个任务
 *
 */
public class HistoricTaskInstanceResponse {
    private String id;
    private String name;// 环节名称
    private String taskDefinitionKey;// 环节编码
    /**
     * Kept as text and never parsed here, so the example prints it exactly as received.
     */
    private String endTime;// 完成时间 yyyy-MM-dd HH:mm:ss
    private String comment;// 审批意见
    /**
     * Nothing in this class copies the name from assigneeParticipant; the two setters are
     * independent, so either value may be null while the other is set.
     */
    private String assignee;// 审批人，取自assigneeParticipant
    private Participant assigneeParticipant;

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

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public void setTaskDefinitionKey(String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public Participant getAssigneeParticipant() {
        return assigneeParticipant;
    }

    public void setAssigneeParticipant(Participant assigneeParticipant) {
        this.assigneeParticipant = assigneeParticipant;
    }

    /**
     * 任务参与人
     */
    public static class Participant {
        private String id;
        private String name;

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
