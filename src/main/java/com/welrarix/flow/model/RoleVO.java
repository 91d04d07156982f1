package com.welrarix.flow.model;

/**
 * One assignee of a task or task-service row: a role, a user or an org, with its display text.
 * Two RoleVOs are equal when type and value are.
 */
public class RoleVO {
    public static final String TYPE_ROLE = "ROLE";
    public static final String TYPE_USER = "USER";
    public static final String TYPE_ORG = "ORG";

    private String type;
    private String value;
    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoleVO)) {
            return false;
        }
        RoleVO other = (RoleVO) o;
        return java.util.Objects.equals(type, other.type) && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, value);
    }
}
