package com.melvovio.boost.api.models.responce;

/**
 * One notification of notification/list. The link fields (taskId, surveySubmissionId, pictureId,
 * expenseId, slotId) are null when unused.
 */
public class NotificationItemResponse {
    public String remoteId;
    public String title;
    public String text;
    public String date;
    public int categoryId;
    public String categoryName;
    public int systemNotification;
    /**
     * 0 new, 1 delivered, 2 read.
     */
    public int readStatus;
    public int isDeleted;
    public String projects;
    public String taskId;
    public String surveySubmissionId;
    public String pictureId;
    public String expenseId;
    public String slotId;
}
