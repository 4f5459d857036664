/*
 * Names the shared-preferences file and its setting keys, plus two custom intent action strings,
 * as constants.
 */
package com.cg.stickynote;

public class Constants {
	
	public static final String SHRD_SETTINGS = "Settings";
	static final String SELECTED_THEME = "SelectedTheme";
	static final String SETTINGS_APP_BG =  "ApplicationBG";
	static final String SETTINGS_GRID_VIEW_BG =  "GridViewBG";
	static final String SETTINGS_SORTING_TYPE = "SortingType";
	static final String OPEN_NOTE = "com.cg.intent.action.OPEN_NOTE";
	static final String LAUNCH_ACTION = "com.cg.intent.action.LAUNCH_APP";
}
