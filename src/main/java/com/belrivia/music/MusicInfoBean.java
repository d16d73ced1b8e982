/*
 * Holds one music row in plain fields. The getters and setters store and return values unchanged
 * with no checks, so null strings pass through. The collect, play and recently flags are kept as
 * strings rather than booleans.
 */
package com.belrivia.music;

/**
 * One row of the music tables (musicslist, musiclove, musicrecently).
 */
public class MusicInfoBean {
    /**
     * Set only through setId; nothing in this class reads it back.
     */
    private int id;
    private int number;
    private int pic;
    private String classes;
    private String type;
    private String group;
    private String name;
    private String singer;
    /**
     * These three flags are strings, so callers compare text values instead of testing booleans.
     */
    private String iscollect;
    private String isplay;
    private String isrecently;

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getIsplay() {
        return isplay;
    }

    public void setIsplay(String isplay) {
        this.isplay = isplay;
    }

    public String getIsrecently() {
        return isrecently;
    }

    public void setIsrecently(String isrecently) {
        this.isrecently = isrecently;
    }
}
