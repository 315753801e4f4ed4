/*
 * Stand-in for the iddetect OCR engine's result: the fields read from one side of an ID card (empty
 * when that side does not show them).
 */
package io.github.prirotra.iddetect.model;

import org.json.JSONObject;

public class IDCard {

    private final JSONObject fields;

    public IDCard(JSONObject fields) {
        this.fields = fields;
    }

    public String getName() {
        return fields.optString("name");
    }

    public String getSex() {
        return fields.optString("sex");
    }

    public String getEthnicity() {
        return fields.optString("ethnicity");
    }

    public String getBirth() {
        return fields.optString("birth");
    }

    public String getAddress() {
        return fields.optString("address");
    }

    public String getCardNo() {
        return fields.optString("cardNo");
    }

    public String getAuthority() {
        return fields.optString("authority");
    }

    public String getPeriod() {
        return fields.optString("period");
    }

    @Override
    public String toString() {
        return "IDCard" + fields;
    }
}
