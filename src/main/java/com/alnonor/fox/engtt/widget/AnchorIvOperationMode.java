/*
 * Declares two constants, CLICK and MARK, for choosing an operation mode.
 */
package com.alnonor.fox.engtt.widget;

public enum AnchorIvOperationMode {
    CLICK,MARK
}
