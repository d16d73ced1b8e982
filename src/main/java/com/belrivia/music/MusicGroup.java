/*
 * Mutable holder for one music group: a name, the ints picBg and picBtn, and an int isHere, each
 * with a getter and setter.
 */
package com.belrivia.music;

public class MusicGroup {
    private String groupName;
    private int picBg;
    private int picBtn;
    /**
     * A plain int, so nothing here limits isHere to 0 or 1.
     */
    private int isHere;

    /**
     * Stores all four arguments as given, with no checks or null handling.
     */
    public MusicGroup(String groupName, int picBg, int picBtn, int isHere) {
        this.groupName = groupName;
        this.picBg = picBg;
        this.picBtn = picBtn;
        this.isHere = isHere;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPicBg() {
        return picBg;
    }

    public void setPicBg(int picBg) {
        this.picBg = picBg;
    }

    public int getPicBtn() {
        return picBtn;
    }

    public void setPicBtn(int picBtn) {
        this.picBtn = picBtn;
    }

    public int getIsHere() {
        return isHere;
    }

    public void setIsHere(int isHere) {
        this.isHere = isHere;
    }
}
