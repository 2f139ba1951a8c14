/*
 * Carries the title, content, name and time of a notice as plain strings, each set through its own
 * setter. Nothing is checked or formatted, so readers get whatever the sender set, or null.
 */
package com.zenmetix.truckalliance.entity.event;

/**
 * A group notice just posted, so the group detail shows it without reloading.
 */
public class NoticePostEvent {
    private String title;
    private String content;
    private String name;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
