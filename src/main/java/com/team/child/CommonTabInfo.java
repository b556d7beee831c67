package com.team.child;


/**
 * Mutable holder for one tab's data. Setters store values unchecked, so any int, a null title or a
 * null fragment name is accepted.
 */
public class CommonTabInfo {
    private int id;
    private String title;
    private int bgType;
    private int bgId;
    private int bgSelectedId;
    /**
     * Starts false, and only setSelected changes it.
     */
    private boolean isSelected;
    private String fragmentName;

    /**
     * The page's parameter as text, which gson can read from the JSON; the page gets it as its param.
     */
    private String params;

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

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
