package zuo.biao.library.interfaces;

/**
 * Stand-in for ZBLibrary's OnBottomDragListener (zuo.biao.library), which no Maven registry
 * serves; written from this app's calls.
 */
public interface OnBottomDragListener {
    void onDragBottom(boolean rightToLeft);
}
