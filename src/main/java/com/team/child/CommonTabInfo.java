/*
 * Holds one tab's settings as a mutable bean: an id, a title, a background type, background ids
 * for the normal and selected states, a selected flag, a fragment name and an optional params
 * value. Fields are read and written through plain getters and setters. When Gson fills the bean
 * from JSON, params is routed through the nested reader instead of default field handling.
 */
package com.team.child;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CommonTabInfo {
    private int id;
    private String title;
    private int bgType;
    private int bgId;
    private int bgSelectedId;
    private boolean isSelected;
    private String fragmentName;

    /**
     * Typed Serializable, so only values that implement it can be stored here. Read from the JSON
     * with its own type: a number as an Integer, a string as a String, none as null.
     */
    @JsonAdapter(ParamsReader.class)
    private Serializable params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public int getBgSelectedId() {
        return bgSelectedId;
    }

    public void setBgSelectedId(int bgSelectedId) {
        this.bgSelectedId = bgSelectedId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Serializable getParams() {
        return params;
    }

    public void setParams(Serializable params) {
        this.params = params;
    }

    /**
     * Gson creates this reader from the field's JsonAdapter annotation, so it relies on the
     * implicit no-argument constructor.
     */
    static class ParamsReader implements JsonDeserializer<Serializable> {
        @Override
        public Serializable deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Only a JSON primitive is accepted; an object or array makes getAsJsonPrimitive throw
            // IllegalStateException.
            JsonPrimitive value = json.getAsJsonPrimitive();
            // A boolean is not a number, so true arrives as the String "true", while 42 becomes an
            // autoboxed Integer.
            return value.isNumber() ? value.getAsInt() : value.getAsString();
        }
    }
}
