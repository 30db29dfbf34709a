/*
 * Package-private list of media states, from INVALID to PAUSE.
 */
package com.alnonor.fox.engtt.widget;

enum MediaFoxState {
    INVALID, ERROR, PREPARING, PREPARED, PLAYING, SEEK_TO_ING, PAUSE
}
