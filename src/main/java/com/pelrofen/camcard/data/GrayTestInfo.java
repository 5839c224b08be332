/*
 * Wraps a reply of switches and texts: an export link, an export title/content pair, a toolbox
 * flag string, a VCF import title/content/link and a guide flag. Nested ApiContent types hold the
 * grouped parts. The getters return the fields as stored, with no defaults.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

public class GrayTestInfo extends ApiContent {

    public GrayTestInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String card_export_link;


    public Data card_export_text;


    public String forbid_toolbox;

    public vcfImportContactInfo  vcf_import_text;

    /** Whether the digital card guide follows a skipped VIP guide (is_guide 1). */
    public Guide create_ecard_page_guide_after_skip;

    public static class Guide extends ApiContent {

        public Guide(JSONObject jsonObject) {
            super(jsonObject);
        }

        public int is_guide;
    }

    /**
     * Like Data, a title/content pair, with a link added.
     */
    public static class vcfImportContactInfo extends ApiContent{

        public vcfImportContactInfo(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String title;

        public String content;

        public String link;

    }

    public static class Data extends ApiContent {

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String title;

        public String content;
    }

    public String getCardExportLink() {
        return card_export_link;
    }

    public Data getCardExportText() {
        return card_export_text;
    }

    /**
     * Exposes the ret field inherited through the superclass chain.
     */
    public int getRet() {
        return ret;
    }

    public String getForbidToolBox() {
        return forbid_toolbox;
    }


}
