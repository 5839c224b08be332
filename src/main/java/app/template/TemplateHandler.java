/*
 * Builds a Template from a stream of SAX events. startDocument creates the template, each region
 * element opens a TemplateRegion, and each item element opens a TemplateItem. The matching end
 * tags attach the item to the open region and the region to the template. The open region and item
 * are kept in fields between callbacks, so items must nest inside a region. When the document
 * ends, the regions are sorted by their y position.
 */
package app.template;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateHandler extends DefaultHandler {

	Template template;
	TemplateRegion region;
	TemplateItem item;

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		template.sortRegions();
	}

	/**
	 * item 结束时加入当前 region，region 结束时加入模板，并将对应游标置为 null
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Elements are matched by localName, which SAX fills in only when the parser is
		// namespace-aware.
		if ("item".equals(localName)) {
			region.addItem(item);
			item = null;
		} else if ("region".equals(localName)) {
			template.addRegion(region);
			region = null;
		}
	}

	public Template getTemplate() {
		return this.template;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		template = new Template();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Integer.parseInt throws NumberFormatException when an attribute is missing, so x, y,
		// width, height, alignment, linespace and font-size are all required; only absolute-height
		// is checked first, and it otherwise stays 0.
		if ("region".equals(localName)) {
			region = new TemplateRegion();
			region.setId(attributes.getValue("id"));

			region.setX(Integer.parseInt(attributes.getValue("x")));
			region.setY(Integer.parseInt(attributes.getValue("y")));
			region.setWidth(Integer.parseInt(attributes.getValue("width")));
			region.setHeight(Integer.parseInt(attributes.getValue("height")));
			region.setAlignment(Integer
					.parseInt(attributes.getValue("alignment")));
			region.setAbsoluteHeightRegion(attributes
					.getValue("absolute-height-region"));

			if (attributes.getValue("absolute-height") != null) {

				region.setAbsoluteHeight(Integer.parseInt(attributes
						.getValue("absolute-height")));
			}

			region.setSeparator(attributes.getValue("separator"));
			region.setLineSpace(Integer.parseInt(attributes.getValue("linespace")));
			region.setColor(attributes.getValue("color"));
			region.setFont(attributes.getValue("font"));
			region.setFontSize(Integer.parseInt(attributes
					.getValue("font-size")));
			region.setFontStyle(attributes.getValue("font-style"));

		} else if ("item".equals(localName)) {
			item = new TemplateItem();
			item.setPrefix(attributes.getValue("prefix"));
			item.setType(attributes.getValue("type"));
		} else if ("template".equals(localName)) {
			// template is set in startDocument, so it is non-null whenever the parser reports
			// events in order.
			if (template != null) {
				template.setId(attributes.getValue("id"));
				template.setName(attributes.getValue("name"));
				template.setWidth(Integer.parseInt(attributes.getValue("width")));
				template.setHeight(Integer.parseInt(attributes
						.getValue("height")));
				template.setImage(attributes.getValue("image"));
				template.setColor(attributes.getValue("color"));
				template.setThumbnail(attributes.getValue("thumbnail"));

			}
		}
	}

}
