/* Stand-in for the platform's key/value query item. */
package com.welrarix.component.query.pojo;

public class KeyQueryItem {
    private String key;
    private String value;

    public KeyQueryItem() {}

    public KeyQueryItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
