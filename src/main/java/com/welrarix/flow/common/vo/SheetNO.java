package com.welrarix.flow.common.vo;

/**
 * A sheet number: its serial and the full number text.
 */
public class SheetNO {
    private Integer number;
    private String title;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
