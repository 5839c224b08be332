/*
 * Describes one rectangular text area on a template: its position and size, its font and color
 * settings, its line spacing, an optional absolute height tied to another region, and an ordered
 * list of items. Regions compare by y alone, which lets Template sort them top to bottom.
 */
package app.template;

import java.util.LinkedList;

public class TemplateRegion implements Comparable {

	/**
	 * 标识Id
	 */
	private String id;

	/**
	 * X坐标
	 */
	private int x;

	/**
	 * Y坐标
	 */
	private int y;

	/**
	 * 宽度
	 */
	private int width;

	/**
	 * 高度
	 */
	private int height;

	/**
	 * 绝对高度
	 */
	private int absoluteHeight;

	/**
	 * 绝对高度依赖区域
	 */
	private String absoluteHeightRegion;

	/**
	 * 对齐方式
	 */
	private int alignment;

	/**
	 * 显示多个记录的分割符号
	 */
	private String separator;

	/**
	 * 行距
	 */
	private int lineSpace;

	/**
	 * 字体
	 */
	private String font;

	/**
	 * 字号
	 */
	private int fontSize;

	/**
	 * 字体风格
	 */
	private String fontStyle;

	/**
	 * 颜色
	 */
	private String color;
	/***
	 * 项目
	 */
	private LinkedList<TemplateItem> items;

	public void addItem(TemplateItem item) {
		// Items are kept in insertion order, which is document order when TemplateHandler fills
		// them; until the first addItem call, getItems returns null.
		if (this.items == null) {
			this.items = new LinkedList<TemplateItem>();
		}
		items.add(item);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	@Override
	public int compareTo(Object another) {
		TemplateRegion region = (TemplateRegion) another;
		return y < region.y ? -1 : (y == region.y ? 0 : 1);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setX(int x) {
		this.x = x;
	}

	public String getId() {
		return id;
	}

	public void setY(int y) {
		this.y = y;
	}

	public LinkedList<TemplateItem> getItems() {
		return this.items;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public String getSeparator() {
		return separator;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getAbsoluteHeightRegion() {
		return absoluteHeightRegion;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public int getHeight() {
		return height;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getFont() {
		return font;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setAbsoluteHeightRegion(String absoluteHeightRegion) {
		this.absoluteHeightRegion = absoluteHeightRegion;
	}

	/**
	 * Stays 0 unless it is set, which is the case when the absolute-height attribute is absent.
	 */
	public int getAbsoluteHeight() {
		return absoluteHeight;
	}

	public void setAbsoluteHeight(int absoluteHeight) {
		this.absoluteHeight = absoluteHeight;
	}
}
