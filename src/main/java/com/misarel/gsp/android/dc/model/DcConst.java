/*
 * Gathers event-name strings, storage keys, log file names and timing and size limits into one
 * class of static constants; every field is final except constantType, which any code can reassign
 * at runtime.
 */
package com.misarel.gsp.android.dc.model;

public class DcConst {

	public static final String LIFECYCLE = "app_lifecycle";
	public static final String HEARTBEAT = "game_heartbeat";
	public static final String GAME_HOTFIX_VERSION = "gsp_game_hotfix_version";
	public static final String DEVICEAUTH = "device_auth";
	public static final String TESTGAME = "testgame_event";
	public static final String ADATTER = "adv_attr";
	/**
	 * The only mutable field here, so its value at any moment depends on whatever code last
	 * assigned it rather than on this class.
	 */
	public static boolean constantType = false;
	/**
	 * Timing values are milliseconds written as products, for example 1000 * 3 = 3000 ms for
	 * FIRST_DELAY.
	 */
	public static final int FIRST_DELAY = 1000 * 3;
	/**
	 * 1000 * 60 * 5 = 300000 ms (5 minutes); the background period below is three times longer,
	 * 1000 * 60 * 15 = 900000 ms.
	 */
	public static final int HEARTBEAT_PERIOD = 1000 * 60 * 5;
	public static final int HEARTBEAT_BG_PERIOD = 1000 * 60 * 15;
	public static final int PERSISTENT_INTERVAL = 1000 * 5; // 5s
	public static final int POST_INTERVAL = 1000 * 20; // 20s
	/**
	 * Evaluates to 1024 * 40 = 40960.
	 */
	public static final int LIMITED_POST_LENGTH = 1024 * 40;
	public static final int LIMITED_POST_COUNT = 20;
	public static final int MAX_QUEUE_LENGTH = 4096;
	public static final int MIN_DEFLATE_LENGTH = 320;
	/**
	 * Hours in these time strings are not zero-padded, so a parser expecting "00:00:00" would not
	 * match them.
	 */
	public static final String TIME_MIDNIGHT = "0:00:00"; 
	public static final String TIME_TODAY     = "23:55:00"; 
	public static final String TIME_MORN      = "0:05:00"; 
	public static final String installKey = "installKey";
	public static final String agreePrivacyPolicy = "agreePrivacyPolicy";
	public static final String CHAR_SET = "UTF-8";
	public static final String DC_FILENAME = "dc_log";
	public static final String DC_FILENAME2 = "dc_log_noid";

	public static final String metahive_game_userid = "metahive_game_userid"; 
	public static final String metahive_game_roleid = "metahive_game_roleid"; 
}
