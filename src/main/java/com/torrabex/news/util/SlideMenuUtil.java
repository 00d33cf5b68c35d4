/*
 * Shared string constants for the twelve category labels of the horizontal menu, so every use of a
 * label refers to the same text.
 */
package com.torrabex.news.util;

/**
 * 横向菜单的栏目名称
 */
public class SlideMenuUtil {
	public static final String ITEM_MOBILE = "移动开发";
	public static final String ITEM_WEB = "Web开发";
	public static final String ITEM_CLOUD = "云计算";
	public static final String ITEM_DATABASE = "数据库";
	public static final String ITEM_EMBED = "嵌入式";
	public static final String ITEM_SERVER = "服务器";
	public static final String ITEM_DOTNET = ".NET";
	public static final String ITEM_JAVA = "Java";
	public static final String ITEM_SAFE = "安全";
	public static final String ITEM_DOMAIN = "业界";
	public static final String ITEM_RESEARCH = "研发";
	public static final String ITEM_MANAGE = "管理";
}
