/*
 * Stand-in for the face library's face box (pixel edges in the frame).
 */
package com.facefr.so.struct;

public class OFRect {
    public int iLeft;
    public int iTop;
    public int iRight;
    public int iBottom;
}
