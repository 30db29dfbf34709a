/*
 * Holds one tappable region of a page: its box edges, its sequence number and the English and
 * Chinese text attached to it. Equality uses only id and sequence, so two anchors with different
 * boxes or text still count as equal.
 */
package com.alnonor.fox.engtt.widget;

public class AnchorFox {

    public int id;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int sequence;
    public String subtitle;
    public String chinese;
    /**
     * BookFoxResources.getAnchors passes the row's seq column as both id and sequence.
     */
    public AnchorFox(int id, int left, int right, int top, int bottom, int sequence, String subtitle, String chinese) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.sequence = sequence;
        this.subtitle = subtitle;
        this.chinese = chinese;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AnchorFox) {
            AnchorFox other = (AnchorFox)obj;
            return this.id == other.id && this.sequence == other.sequence;

        } else {
            return false;
        }
    }

    /**
     * Built from id and sequence alone, as equals is, so equal anchors share a hash.
     */
    @Override
    public int hashCode() {
        return 31 * id + sequence;
    }
}
