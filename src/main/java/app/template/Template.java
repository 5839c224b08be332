/*
 * Holds one card template as filled in by TemplateHandler: its size, the names of the background
 * and thumbnail images, a preview bitmap, and the list of text regions, which callers can sort top
 * to bottom and look up by id.
 */
package app.template;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 名片模板
 */
public class Template {

	private Bitmap preview;

	/*
	 * 模板Id
	 */
	private String id;

	private String name;

	private int width;

	private int height;

	/**
	 * 背景图片
	 */
	private String image;

	/**
	 * 缩略图
	 */
	private String thumbnail;

	/**
	 * 区域
	 */
	private ArrayList<TemplateRegion> regions;

	public Bitmap getPreview() {
		return preview;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * 对模板中的所有区域做一次排序
	 */
	public void sortRegions() {
		// Regions are ordered by y ascending through TemplateRegion.compareTo, and
		// Collections.sort is stable, so regions on the same row keep the order in which they were
		// added.
		if (regions != null)
			Collections.sort(regions);
	}

	public void setPreview(Bitmap preview2) {
		this.preview = preview2;
	}

	public String getImage() {
		return image;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TemplateRegion> getRegions() {
		return regions;
	}

	/**
	 * 颜色不保存
	 */
	public void setColor(String color) {
	}

	public void addRegion(TemplateRegion region) {
		// The list is created on first use, so a template with no regions keeps regions null and
		// getRegions returns null.
		if (regions == null) {
			regions = new ArrayList<TemplateRegion>();
		}
		regions.add(region);
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public TemplateRegion getRegion(String regionId) {
		TemplateRegion region;
		// Ids are matched ignoring case and the first hit is returned; regions stays null until
		// addRegion runs, so call this only after at least one region was added.
		for (Iterator<TemplateRegion> it = regions.iterator(); it.hasNext();) {
			region = it.next();
			if (region.getId().equalsIgnoreCase(regionId)) {
				return region;
			}
		}
		return null;
	}
}
