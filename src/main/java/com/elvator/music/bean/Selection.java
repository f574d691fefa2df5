/*
 * Pairs a range in one position space, startPos to endPos, with a range in audio, audioStartPos to
 * audioEndPos. Natural ordering uses only the audio start, so sorting a list arranges selections
 * by where they begin in the audio. toString renders the public getters as JSON through fastjson.
 */
package com.elvator.music.bean;

import com.alibaba.fastjson.JSON;

public class Selection implements Comparable<Selection> {
    private int audioStartPos;
    private int audioEndPos;

    private int startPos;
    private int endPos;

    public Selection(int startPos, int endPos, int audioStartPos, int audioEndPos) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.audioStartPos = audioStartPos;
        this.audioEndPos = audioEndPos;
    }

    @Override
    public int compareTo(Selection another) {
        // Ordering by difference: a start of 500 against 1200 gives -700, so the 500 selection
        // sorts first; equal audio starts compare as 0.
        return this.audioStartPos - another.audioStartPos;
    }

    public int getAudioEndPos() {
        return audioEndPos;
    }

    public int getAudioStartPos() {
        return audioStartPos;
    }

    public int getEndPos() {
        return endPos;
    }

    /**
     * Measured on the non-audio range: startPos 10 and endPos 25 give 15.
     */
    public int getSelectDuration() {
        return endPos - startPos;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setAudioEndPos(int audioEndPos) {
        this.audioEndPos = audioEndPos;
    }

    public void setAudioStartPos(int audioStartPos) {
        this.audioStartPos = audioStartPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
