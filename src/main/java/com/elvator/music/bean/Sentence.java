/*
 * Holds a mutable start and end position pair as longs; the setters replace either end
 * independently, with no check that start precedes end.
 */
package com.elvator.music.bean;

public class Sentence {
    private long startPos;
    private long endPos;

    public Sentence(long startPos, long endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }
}
