package com.belrivia.data;

/**
 * One DIY sound tile: whether it is marked, its volume and its number (sound "diy" + number).
 */
public class DIY {
    public boolean isPlay;
    public int volume;
    /**
     * The number names the tile's sound; for example, number 3 gives "diy3".
     */
    public int number;

    public DIY(boolean isPlay, int volume, int number) {
        this.isPlay = isPlay;
        this.volume = volume;
        this.number = number;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
