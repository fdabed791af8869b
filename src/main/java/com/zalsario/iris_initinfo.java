/*
 * Plain settings holder with no logic; so_path starts as "/" and the three ints start at 0.
 */
package com.zalsario;

public class iris_initinfo {
    public String so_path = "/";
    public int thread_num;
    public int cnn_type;
    public int ucMode;

}
