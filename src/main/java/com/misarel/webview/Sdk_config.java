/*
 * Serializable settings for the web view screen, covering the target URL, bar visibility flags,
 * drawable ids and the tab list. Id fields use 0 to mean "not set", and the is…_show methods
 * derive visibility from that. checkSelf validates the tab list and turns the tab bar off when
 * there is only one tab.
 */
package com.misarel.webview;

import com.misarel.webview.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class Sdk_config implements Serializable{
	/**
	 * is_bind treats null or empty as unbound.
	 */
	private String bind_url = null;
	private boolean tab_bar_show = true;
	private boolean top_bar_show = true;
	private boolean is_post = false;
	private boolean top_textimg_show = true;
	private boolean use_https = false;
	/**
	 * Resource ids; 0 means none, and isBack_btn_show and isClose_btn_show test against 0.
	 */
	private int top_bar_bg = 0;
	private int back_btn_id = 0;
    //是否打开页面时显示close图标
	private int close_btn_id = 0;
	private int tab_bar_bg = 0;
	private int divide_line_id = 0;
	/**
	 * Stays null until setTab_configs is called, and checkSelf fails while it is null.
	 */
	private ArrayList<Tab_config> tab_configs;
	private String lang = null;
	private int top_icon_padding = 1;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public boolean isUse_https() {
		return use_https;
	}

	public void setUse_https(boolean use_https) {
		this.use_https = use_https;
	}

	public int getBack_btn_id() {
		return back_btn_id;
	}
	public void setBack_btn_id(int back_btn_id) {
		this.back_btn_id = back_btn_id;
	}
	public int getClose_btn_id() {
		return close_btn_id;
	}
	public void setClose_btn_id(int close_btn_id) {
		this.close_btn_id = close_btn_id;
	}
	public void setTop_bar_bg(int top_title_bg) {
		this.top_bar_bg = top_title_bg;
	}
	public int getTop_bar_bg() {
		return top_bar_bg;
	}
	public int getTop_icon_padding() {
		return top_icon_padding;
	}

	public void setTop_icon_padding(int top_icon_padding) {
		this.top_icon_padding = top_icon_padding;
	}

	public int getTab_bar_bg() {
		return tab_bar_bg;
	}
	public void setTab_bar_bg(int tab_title_bg) {
		this.tab_bar_bg = tab_title_bg;
	}
	/**
	 * Visible whenever a non-zero divider drawable id has been set.
	 */
	public boolean isShow_divide_line() {
		return divide_line_id != 0;
	}
	public int getDivide_line_id() {
		return divide_line_id;
	}
	public void setDivide_line_id(int divide_line_id) {
		this.divide_line_id = divide_line_id;
	}

	/**
	 * Call after setTab_configs. It returns false only for a null list. An empty list returns true
	 * and leaves the flag alone, while exactly one tab forces tab_bar_show to false.
	 */
	public boolean checkSelf(){
		if(tab_configs == null) {
			return false;
		} else {
			//如果只有一个菜单，不展示
			if(tab_configs.size() == 1) {
				tab_bar_show = false;
			}
		}
		return true;
	}
	public ArrayList<Tab_config> getTab_configs() {
		return tab_configs;
	}
	public void setTab_configs(ArrayList<Tab_config> tabs) {
		this.tab_configs = tabs;
	}

	public boolean is_bind(){
		return !Tools.isNullOrEmpty(bind_url);
	}

	public String getBind_url() {
		return bind_url;
	}
	public void setBind_url(String bind_url) {
		this.bind_url = bind_url;
	}


	/**
	 * 底部导航栏是否显示（多个有效）
	 */
	public boolean isTab_bar_show() {
		return tab_bar_show;
	}

	public void setTab_bar_show(boolean tab_bar_show) {
		this.tab_bar_show = tab_bar_show;
	}

	/**
	 * 顶部导航栏是否显示
	 */
	public boolean isTop_bar_show() {
		return top_bar_show;
	}
	public void setTop_bar_show(boolean top_bar_show) {
		this.top_bar_show = top_bar_show;
	}
	/**
	 * 是否是post方式打开
	 */
	public boolean is_post() {
		return is_post;
	}
	public void setIs_post(boolean is_post) {
		this.is_post = is_post;
	}

	/**
	 * 导航栏标题文字、图片是否显示
	 */
	public boolean isTop_textimg_show() {
		return top_textimg_show;
	}

	public void setTop_textimg_show(boolean top_textimg_show) {
		this.top_textimg_show = top_textimg_show;
	}

	public boolean isBack_btn_show() {
		return back_btn_id != 0;
	}
	public boolean isClose_btn_show() {
		return close_btn_id != 0;
	}
}
