/*
 * Feeds literal server replies, in XML and JSON, to the client's parsers and beans and checks the
 * fields they read. Covered are the user-info SAX handler, pushed-message dispatch by Type, and IM
 * message dispatch by type under a process-wide message version. Nested list replies, third-party
 * sync replies and binding replies are covered too. Two tests change static state and end by
 * resetting it: one clears the shared user info, the other sets the version back to MSG_VERSION_0.
 */
package com.pelrofen.tianshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrofen.tianshu.cloudsync.SalesForceExportInfo;
import com.pelrofen.tianshu.cloudsync.SalesForceSyncedIdsInfo;
import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;
import com.pelrofen.tianshu.cardstyle.RecommendStyle;
import com.pelrofen.tianshu.connection.BindingInfo;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.UnknowMsg;
import com.pelrofen.tianshu.message.data.BaseMessage;
import com.pelrofen.tianshu.message.data.MsgStatusMessage;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/** Server replies become the client's JSON objects, as the cloud and IM clients read them. */
@RunWith(RobolectricTestRunner.class)
public class CloudReplyParseTest {

    @Test
    public void theUsersLocationKeepsItsDecimalAccuracy() throws Exception {
        // The accuracy attribute is the fractional value 12.5, so reading it as an integer would
        // fail the exact comparison below.
        String xml = "<UserInfo><UserStatus><Location auth=\"1\" time=\"5\" accuracy=\"12.5\">31.2,121.5,4</Location>"
                + "</UserStatus></UserInfo>";
        // The handler stores what it reads in the shared user info returned by
        // TianShuAPI.getUserInfo, not in a returned object.
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new UserInfoXmlHandler());
        assertEquals(12.5, TianShuAPI.getUserInfo().getUserStatus().getLocation().getAccuracy(), 0);
        // Clearing the shared user info keeps this parse from leaking into other tests.
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void pushedMessageBecomesItsTypedObject() {
        // Type 2 selects MsgStatusMessage, and Read_Time arrives as a string that is read as a
        // number.
        BaseMessage m = BaseMessage.parse(
                "{\"Type\":2,\"From\":\"u1\",\"To\":\"u2\",\"Message_ID\":\"m9\",\"Read_Time\":\"1700000000123\"}");
        MsgStatusMessage status = (MsgStatusMessage) m;
        assertEquals("u1", status.From);
        assertEquals("m9", status.Message_ID);
        // 1700000000123 exceeds the int range, so Read_Time must be a long to hold it.
        assertEquals(1700000000123L, status.Read_Time);

        // Type 18 selects RequestExchangeMessage, whose getters expose Msg_type, Mode and
        // Exchange_token.
        RequestExchangeMessage ex = (RequestExchangeMessage) BaseMessage.parse(
                "{\"Type\":18,\"Msg_type\":2,\"Mode\":5,\"Exchange_token\":\"t\"}");
        assertEquals(2, ex.getMsgType());
        assertEquals(5, ex.getMode());
        assertEquals("t", ex.getExchangeToken());

        // An unknown Type and text that is not JSON both give null rather than an exception.
        assertNull(BaseMessage.parse("{\"Type\":9999}"));
        assertNull(BaseMessage.parse("not json"));
    }

    @Test
    public void imMessageTypeAndVersionPickTheClass() throws Exception {
        // Type 2 selects CardMsg; content is read into a nested object and from_uid into a number.
        AbstractMessge card = AbstractMessge.parseInternal(new JSONObject(
                "{\"type\":2,\"from_uid\":7,\"msg_id\":\"x\",\"content\":{\"url\":\"a.vcf\",\"ccim2_name\":\"Ann\"}}"));
        assertEquals("a.vcf", ((CardMsg) card).content.url);
        assertEquals("Ann", ((CardMsg) card).content.ccim2_name);
        assertEquals(7, card.from_uid);
        // the JSON written back holds what was read
        assertEquals("a.vcf", card.toJSONObject().getJSONObject("content").getString("url"));

        JSONObject info = new JSONObject("{\"type\":11,\"content\":{\"ccim1_title\":\"T\",\"info_type\":3}}");
        // Under MSG_VERSION_0, type 11 is not recognised and falls back to UnknowMsg.
        AbstractMessge.setMsgVersion(AbstractMessge.MSG_VERSION_0);
        assertTrue(AbstractMessge.parseInternal(info) instanceof UnknowMsg);
        // MSG_VERSION_1 maps the same JSON to InfoFlowMsg.
        AbstractMessge.setMsgVersion(AbstractMessge.MSG_VERSION_1);
        InfoFlowMsg flow = (InfoFlowMsg) AbstractMessge.parseInternal(info);
        assertEquals("T", flow.content.ccim1_title);
        assertEquals(3, flow.content.info_type);
        // The version is static, so it is set back to MSG_VERSION_0 for later tests.
        AbstractMessge.setMsgVersion(AbstractMessge.MSG_VERSION_0);
    }

    @Test
    public void nestedListsAndFailureCodes() throws Exception {
        // The reply nests its entries under data.industry; each entry carries a display_name
        // object and a children array of entries of the same kind.
        IndustryList list = new IndustryList("{\"code\":0,\"data\":{\"industry\":[{\"id\":\"1\",\"industry_code\":\"A01\","
                + "\"display_name\":{\"en_us\":\"Farming\"},\"children\":[{\"industry_code\":\"A0101\"}]}]}}");
        assertEquals(0, list.code);
        IndustryList.IndustryInfo first = (IndustryList.IndustryInfo) list.getIndustryList()[0];
        assertEquals("A01", first.getIndustryCode());
        assertEquals("Farming", first.display_name.en_us);
        // A child's code is read through getCode and the parent's through getIndustryCode; here
        // both come from industry_code.
        assertEquals("A0101", ((IndustryList.IndustryInfo) first.getChildren()[0]).getCode());

        // The int constructor builds a failure reply that keeps the code and makes no list.
        assertEquals(-1000, new IndustryList(-1000).code);
        assertNull(new IndustryList(-1000).getIndustryList());
    }

    @Test
    public void thirdPartySyncRepliesBecomeTheirBeans() throws Exception {
        // Here data is an array of failure records, each holding an export_id, a name, an error
        // type and an error message.
        ThirdPartySyncFailedInfo failed = new ThirdPartySyncFailedInfo(new JSONObject(
                "{\"ret\":0,\"data\":[{\"export_id\":\"k1\",\"name\":\"Ann Lee\",\"error_type\":5,\"error_msg\":\"bad mail\"}]}"));
        assertEquals(0, failed.ret);
        assertEquals(1, failed.data.length);
        assertEquals("k1", failed.data[0].export_id);
        assertEquals("Ann Lee", failed.data[0].name);
        assertEquals(5, failed.data[0].error_type);
        assertEquals("bad mail", failed.data[0].error_msg);

        // Here data is an object holding two arrays, exported and exporting, whose records each
        // carry an export_id.
        SalesForceSyncedIdsInfo ids = new SalesForceSyncedIdsInfo(new JSONObject(
                "{\"ret\":0,\"data\":{\"exported\":[{\"export_id\":\"a\"},{\"export_id\":\"b\"}],\"exporting\":[{\"export_id\":\"c\"}]}}"));
        assertEquals(2, ids.data.exported.length);
        assertEquals("b", ids.data.exported[1].export_id);
        assertEquals("c", ids.data.exporting[0].export_id);

        // A non-zero ret comes with an err text and still a data object, which is read as well.
        SalesForceExportInfo export = new SalesForceExportInfo(new JSONObject(
                "{\"ret\":2203,\"err\":\"quota\",\"data\":{\"exceed_num\":3}}"));
        assertEquals(2203, export.ret);
        assertEquals("quota", export.err);
        assertEquals(3, export.data.exceed_num);
    }

    @Test
    public void bindingStatusAndPopupTextsAreRead() throws Exception {
        // Each binding entry names a third party and gives a bind flag of 1 or 0.
        BindingInfo info = new BindingInfo(new JSONObject(
                "{\"ret\":0,\"data\":[{\"third\":\"Salesforce\",\"bind\":1},{\"third\":\"Outlook\",\"bind\":0}]}"));
        assertEquals(2, info.getData().length);
        assertEquals("Salesforce", info.getData()[0].getThird());
        assertEquals(1, info.getData()[0].getBind());
        assertEquals(0, info.getData()[1].getBind());

        // The popup document holds parallel arrays of text and image strings under one long key.
        RecommendStyle style = new RecommendStyle(new JSONObject(
                "{\"home_page_weekly_scan_card_quota_popup_doc\":{\"text\":[\"Free scans\",\"5 left\"],\"image\":[\"https://img.example/a.png\"]}}"));
        assertEquals("Free scans", style.home_page_weekly_scan_card_quota_popup_doc.text[0]);
        assertEquals("5 left", style.home_page_weekly_scan_card_quota_popup_doc.text[1]);
        assertEquals("https://img.example/a.png", style.home_page_weekly_scan_card_quota_popup_doc.image[0]);
    }
}
