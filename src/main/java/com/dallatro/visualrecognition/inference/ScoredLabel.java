/*
 * Holds a label with its score, plus an index set separately after construction.
 */
package com.dallatro.visualrecognition.inference;

public class ScoredLabel {
    private String label;
    private float score;
    private int index;

    public ScoredLabel(String label, float score) {
        this.label = label;
        this.score = score;
    }

    public float getScore() {
        return score;
    }
    public void setIndex(int idx)
    {
        // index stays 0 until setIndex is called.
        index = idx;
    }
    public int getIndex(){return index;}
    public String getLabel() {
        return label;
    }
}
