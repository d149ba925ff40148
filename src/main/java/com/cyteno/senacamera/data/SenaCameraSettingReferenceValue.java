/*
 * Holds one selectable option of a setting: its int value, string value and display name.
 */
package com.cyteno.senacamera.data;

public class SenaCameraSettingReferenceValue {
    public int intValue;
    public String stringValue;
    public String name;

    public SenaCameraSettingReferenceValue() {
        initialize();
    }

    public void initialize() {
        intValue = 0;
        stringValue = null;
        name = null;
    }
}
