/*
 * Holds the name string of this package's C2D_MESSAGE permission.
 */
package com.velvonia.activity;

public final class Manifest{
  
    public static final class permission {  
        public final static java.lang.String C2D_MESSAGE="com.velvonia.activity.permission.C2D_MESSAGE"; 
    } 
  }
