/*
 * Wraps android.util.Log with a fixed tag and an on/off switch chosen at creation. Every d/i/e/v/w
 * call writes only when enabled, while getStackTraceString always works.
 */
package com.misarel.webview.log;

import android.util.Log;

public class Logger {
	
	private boolean enableLog = false;
	private String tag = null;
	
	
	
	protected Logger(String mTag, boolean flog) {
		super();
		this.enableLog = flog;
		this.tag = mTag;
	}
	
	/**
	 * Loggers made this way are silent; use the two-argument form to enable output.
	 */
	public static Logger getLogger(String mTag){
		return new Logger(mTag,false);
	}
	
	public static Logger getLogger(String mTag, boolean flog){
		return new Logger(mTag,flog);
	}
	
	/**
	 * Each level method checks the flag first and otherwise does nothing.
	 */
	public void d(String msg){
		if(enableLog)
			Log.d(tag, msg);
	}
	
	public void d(String msg, Throwable e){
		if(enableLog)
			Log.d(tag, msg, e);
	}
	
	public void i(String msg){
		if(enableLog)
			Log.i(tag, msg);
	}
	
	public void i(String msg, Throwable e){
		if(enableLog)
			Log.i(tag, msg, e);
	}
	
	public void e(String msg){
		if(enableLog)
			Log.e(tag, msg);
	}
	
	public void e(String msg, Throwable e){
		if(enableLog)
			Log.e(tag, msg, e);
	}
	
	public void v(String msg){
		if(enableLog)
			Log.v(tag, msg);
	}
	
	public void v(String msg, Throwable e){
		if(enableLog)
			Log.v(tag, msg, e);
	}
	
	public void w(String msg){
		if(enableLog)
			Log.w(tag, msg);
	}
	
	public void w(String msg, Throwable e){
		if(enableLog)
			Log.w(tag, msg, e);
	}
	
	public String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}
}
