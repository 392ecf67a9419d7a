/*
 * Holds the content-provider authority string for the search-history database.
 */
package com.velvonia.activity.ui;

public class  MsvAuthority
{
	 public static final String CONTENT_AUTHORITY = "com.velvonia.activity.materialsearchview.searchhistorydatabase";
}
