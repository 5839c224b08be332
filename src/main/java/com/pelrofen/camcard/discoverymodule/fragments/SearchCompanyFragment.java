/*
 * Shows company search results in a paged ListView and lets the user narrow them with industry,
 * region and capital or advance-filter choosers, which open as child fragments inside one shared
 * panel. Callers configure the fragment through its setters before its view exists. onCreateView
 * reads those values to set labels and region codes, and onActivityCreated starts the first search
 * only when an extra keyword or industry code was given. Every chooser callback resets startIndex
 * to 0 and calls search, which skips the request when every condition matches the last-search
 * snapshot and otherwise runs AdvanceSearchRunnable on a new thread. Login and feature state
 * decide which filter chooser appears, how a tapped company opens and whether the footer loads
 * more.
 */
package com.pelrofen.camcard.discoverymodule.fragments;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.AuthStatusInfo;
import com.pelrofen.camcard.discoverymodule.ChooserDismissListener;
import com.pelrofen.camcard.discoverymodule.ChooserSelectionListener;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.DiscoveryCallback;
import com.pelrofen.camcard.discoverymodule.activitys.CompanyDeepSearchActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.FilterCacheUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.ConnectionNode;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;
import com.pelrofen.tianshu.enterpriseinfo.CompanyCapital;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo.HightLightInfo;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo.Product;
import com.pelrofen.view.VerticalImageSpan;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;

import common.base.account.FeatureCheck;
import common.base.account.LoginManager;
import common.base.chooser.ActivityCallback;
import common.base.chooser.SingleChooserListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks and for each chooser fragment it creates. Those
 * fragments are given this instance as callback, dismiss listener, selection listener or filter
 * listener, so every chooser result comes back through the interface methods further down.
 */
public class SearchCompanyFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        ActivityCallback, AdvanceSearchFilterFragment.FilterChangeListener, ChooserDismissListener, ChooserSelectionListener,
        SingleChooserListener {

    /**
     * Lets the VIP-opening callback read the URL when it needs it rather than when the click is
     * handled. The anonymous instance built in onClick returns the vipUrl field, which
     * AuthStatusTask may fill in after that instance exists.
     */
    public interface UrlProvider {

        /**
         * 获取访问网页所需的url
         */
        String getUrl();
    }

    /**
     * Region preset handed in through setSelectedRegion and read once in onCreateView. There a
     * cityCode of "All" gets special handling; any other pair of codes is copied straight into
     * provinceCode and cityCode.
     */
    public static final class SelectedRegion {
        public String provinceCode;
        public String cityCode;
        public String label;

        public SelectedRegion(String provinceCode, String cityCode, String label) {
            this.provinceCode = provinceCode;
            this.cityCode = cityCode;
            this.label = label;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; getView stores it as the
     * row view's tag.
     */
    public static class ViewHolder {
        public TextView operName;
        public TextView companyName;
        public TextView registerDate;
        public TextView regCapital;
        public TextView status;
        public View businessLayout;
        public TextView businessText;
        public View highlightLayout;
        public TextView highlightPrefix;
        public TextView highlightText;
    }

    /**
     * Built on companyList itself, and ArrayAdapter keeps that list reference, so the adapter
     * reads the fragment's own result list and not a snapshot of it.
     */
    class CompanyResultAdapter extends ArrayAdapter<SimpleCompanyInfo> {

        public CompanyResultAdapter(Context context, int resource,
                                    List<SimpleCompanyInfo> objects) {
            super(context, resource, objects);
        }

        /**
         * Builds one result row: name with an optional verified icon, status, legal-person name,
         * capital, start date, business tags, and at most one extra highlighted field. Each shown
         * field that has highlight keywords goes through highlightKeywords so its matches are
         * coloured.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means a new row, so the layout is inflated and each child looked
            // up once. A recycled row reuses the holder saved in its tag, and every field below is
            // then written over.
            if (convertView == null) {
                // Inflated without a parent, so the layout root's layout_ attributes are not
                // applied and the ListView supplies default layout params when it adds the row.
                convertView = View.inflate(getActivity(), R.layout.item_search_result,
                        null);
                holder = new ViewHolder();
                holder.operName = (TextView) convertView.findViewById(R.id.tv_oper_name);
                holder.companyName = (TextView) convertView.findViewById(R.id.tv_company);
                holder.registerDate = (TextView) convertView.findViewById(R.id.tv_registe_date);
                holder.regCapital = (TextView) convertView.findViewById(R.id.tv_reg_capi);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.businessLayout = convertView.findViewById(R.id.ll_business);
                holder.businessText = (TextView) convertView.findViewById(R.id.tv_business);
                holder.highlightLayout = convertView
                        .findViewById(R.id.ll_other_highlight);
                holder.highlightPrefix = (TextView) convertView.findViewById(R.id
                        .tv_other_highlight_prefix);
                holder.highlightText = (TextView) convertView
                        .findViewById(R.id.tv_other_highlight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SimpleCompanyInfo item = getItem(position);
            // The highlight info and the business array may each be null; every use below checks
            // before reading them.
            HightLightInfo hightLightInfo = item.highlight;
            String[] business = item.business;

            // company name
            CharSequence companyName = null;
            // Verified companies get the verify_logo image after a space via buildWithIcon.
            // SpannableString keeps the spans of a Spanned source when copied, so the icon
            // survives the highlightKeywords call below.
            if (item.isAuth()) {
                companyName = buildWithIcon(getContext(),
                        item.name + " ", R.drawable.verify_logo);
            } else {
                companyName = item.name;
            }

            // Name keywords are coloured only when the name highlight list is non-empty; otherwise
            // the name, with any icon, is shown as it is.
            if (hightLightInfo != null && hightLightInfo.name != null && hightLightInfo.name.length > 0) {
                holder.companyName.setText(highlightKeywords(companyName,
                        hightLightInfo.name));
            } else {
                holder.companyName.setText(companyName);
            }

            // status
            if (item.isShowStatus()) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(item.status);
            } else {
                holder.status.setVisibility(View.GONE);
            }

            // oper_name
            CharSequence operName = maskEmpty(item.oper_name);
            if (hightLightInfo != null && hightLightInfo.oper_name != null && hightLightInfo.oper_name.length > 0) {
                holder.operName.setText(highlightKeywords(operName,
                        hightLightInfo.oper_name));
            } else {
                holder.operName.setText(operName);
            }

            // regCapital
            holder.regCapital.setText(maskEmpty(item.reg_capi));
            // Logged-in users do not see the capital text; only the GONE state is set here.
            if (LoginManager.getInstance().isLoggedIn()) {
                holder.regCapital.setVisibility(View.GONE);
            }

            // registerDate
            holder.registerDate.setText(maskEmpty(item.start_date));

            // business
            if (business == null || business.length == 0) {
                holder.businessLayout.setVisibility(View.GONE);
            } else {
                holder.businessLayout.setVisibility(View.VISIBLE);
                // Joins the tags with the localized comma string. The separator is added only once
                // text already exists, so ["A", "B"] gives "A", the comma, then "B", with nothing
                // trailing.
                StringBuilder bussinessText = new StringBuilder();
                for (int i = 0; i < business.length; i++) {
                    if (bussinessText.length() > 0) {
                        bussinessText.append(getString(R.string.cc_comma));
                    }
                    bussinessText.append(business[i]);
                }

                // Keywords are matched in the joined text as a whole, not tag by tag.
                if (hightLightInfo != null && hightLightInfo.business != null && hightLightInfo.business.length > 0) {
                    holder.businessText.setText(highlightKeywords(
                            bussinessText, hightLightInfo.business));
                } else {
                    holder.businessText.setText(bussinessText);
                }
            }

            // 其它关键字高亮显示
            int prefixResId = -1;
            CharSequence text = null;
            boolean showOtherHighlight = false;
            if (hightLightInfo != null) {
                String[] highlightTexts = hightLightInfo.partners;
                if (highlightTexts != null && highlightTexts.length > 0) {
                    showOtherHighlight = true;
                    prefixResId = R.string.cc_cm_partner_prefix;
                    // The shown text is the item's own field for the chosen kind, and the matching
                    // highlight keywords are coloured wherever they occur in it.
                    String content = item.partners;
                    text = highlightKeywords(content, highlightTexts);
                } else {
                    // Products are looked at only when partners had no highlight keywords.
                    highlightTexts = hightLightInfo.products;
                    if (highlightTexts != null && highlightTexts.length > 0) {
                        // If product keywords exist but the item has no products array, nothing is
                        // shown and the chain ends here: the fields after products are not tried.
                        Product[] pros = item.products;
                        if (pros != null) {
                            showOtherHighlight = true;
                            prefixResId = R.string.cc_cm_product_prefix;
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < pros.length; i++) {
                                Product product = pros[i];
                                if (sb.length() > 0) {
                                    sb.append(getString(R.string.cc_comma));
                                }
                                // Each product shows as its name, followed by its keys in
                                // parentheses when keys are non-empty. Products {"P", keys "k"}
                                // and {"Q", keys ""} give "P(k)", the comma, then "Q".
                                sb.append(product.name);
                                if (!TextUtils.isEmpty(product.keys)) {
                                    sb.append("(").append(product.keys).append(")");
                                }
                            }
                            // The product keywords are matched against the whole combined string,
                            // so text inside the parentheses can be coloured too.
                            text = highlightKeywords(sb, hightLightInfo.products);
                        }
                    } else {
                        highlightTexts = hightLightInfo.e_name;
                        if (highlightTexts != null && highlightTexts.length > 0) {
                            showOtherHighlight = true;
                            prefixResId = R.string.cc_cm_e_name_prefix;
                            String content = item.e_name;
                            text = highlightKeywords(content, highlightTexts);
                        } else {
                            highlightTexts = hightLightInfo.s_name;
                            if (highlightTexts != null && highlightTexts.length > 0) {
                                showOtherHighlight = true;
                                prefixResId = R.string.cc_cm_s_name_prefix;
                                String content = item.s_name;
                                text = highlightKeywords(content, highlightTexts);
                            } else {
                                highlightTexts = hightLightInfo.domain;
                                if (highlightTexts != null && highlightTexts.length > 0) {
                                    showOtherHighlight = true;
                                    prefixResId = R.string.cc_cm_domain_prefix;
                                    String content = item.domain;
                                    text = highlightKeywords(content, highlightTexts);
                                } else {
                                    highlightTexts = hightLightInfo.description;
                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                        showOtherHighlight = true;
                                        prefixResId = R.string.cc_cm_description_prefix;
                                        String content = item.description;
                                        text = highlightKeywords(content, highlightTexts);
                                    } else {
                                        highlightTexts = hightLightInfo.telephone;
                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                            showOtherHighlight = true;
                                            prefixResId = R.string.cc_cm_telephone_prefix;
                                            String content = item.telephone;
                                            text = highlightKeywords(content, highlightTexts);
                                        } else {
                                            highlightTexts = hightLightInfo.scope;
                                            if (highlightTexts != null && highlightTexts.length > 0) {
                                                showOtherHighlight = true;
                                                prefixResId = R.string.cc_cm_scope_prefix;
                                                String content = item.scope;
                                                text = highlightKeywords(content, highlightTexts);
                                            } else {
                                                highlightTexts = hightLightInfo.reg_no;
                                                if (highlightTexts != null && highlightTexts.length > 0) {
                                                    showOtherHighlight = true;
                                                    prefixResId = R.string.cc_cm_reg_no_prefix;
                                                    String content = item.reg_no;
                                                    text = highlightKeywords(content, highlightTexts);
                                                } else {
                                                    highlightTexts = hightLightInfo.history_names;
                                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                                        showOtherHighlight = true;
                                                        prefixResId = R.string.cc_cm_history_names_prefix;
                                                        String content = item.history_names;
                                                        text = highlightKeywords(content, highlightTexts);
                                                    } else {
                                                        highlightTexts = hightLightInfo.brand;
                                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                                            showOtherHighlight = true;
                                                            prefixResId = R.string.cc_cm_brand_prefix;
                                                            String content = item.brand;
                                                            text = highlightKeywords(content, highlightTexts);
                                                        } else {
                                                            highlightTexts = hightLightInfo.trademark;
                                                            if (highlightTexts != null && highlightTexts.length > 0) {
                                                                showOtherHighlight = true;
                                                                prefixResId = R.string.cc_cm_trademark_prefix;
                                                                String content = item.trademark;
                                                                text = highlightKeywords(content, highlightTexts);
                                                            } else {
                                                                highlightTexts = hightLightInfo.stock_name;
                                                                if (highlightTexts != null && highlightTexts.length > 0) {
                                                                    showOtherHighlight = true;
                                                                    prefixResId = R.string.cc_cm_stock_name_prefix;
                                                                    String content = item.stock_name;
                                                                    text = highlightKeywords(content, highlightTexts);
                                                                } else {
                                                                    highlightTexts = hightLightInfo.stock_code;
                                                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                                                        showOtherHighlight = true;
                                                                        prefixResId = R.string.cc_cm_stock_code_prefix;
                                                                        String content = item.stock_code;
                                                                        text = highlightKeywords(content, highlightTexts);
                                                                    } else {
                                                                        highlightTexts = hightLightInfo.staffs;
                                                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                                                            showOtherHighlight = true;
                                                                            prefixResId = R.string.cc_cm_staffs_prefix;
                                                                            String content = item.staffs;
                                                                            text = highlightKeywords(content, highlightTexts);
                                                                        } else {
                                                                            highlightTexts = hightLightInfo.phones;
                                                                            if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                showOtherHighlight = true;
                                                                                prefixResId = R.string.cc_cm_phones_prefix;
                                                                                String content = item.phones;
                                                                                text = highlightKeywords(content, highlightTexts);
                                                                            } else {
                                                                                highlightTexts = hightLightInfo.faxs;
                                                                                if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                    showOtherHighlight = true;
                                                                                    prefixResId = R.string.cc_cm_faxs_prefix;
                                                                                    String content = item.faxs;
                                                                                    text = highlightKeywords(content, highlightTexts);
                                                                                } else {
                                                                                    highlightTexts = hightLightInfo.addresses;
                                                                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                        showOtherHighlight = true;
                                                                                        prefixResId = R.string.cc_cm_addresses_prefix;
                                                                                        String content = item.addresses;
                                                                                        text = highlightKeywords(content, highlightTexts);
                                                                                    } else {
                                                                                        highlightTexts = hightLightInfo.emails;
                                                                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                            showOtherHighlight = true;
                                                                                            prefixResId = R.string.cc_cm_emails_prefix;
                                                                                            String content = item.emails;
                                                                                            text = highlightKeywords(content, highlightTexts);
                                                                                        } else {
                                                                                            highlightTexts = hightLightInfo.websites;
                                                                                            if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                showOtherHighlight = true;
                                                                                                prefixResId = R.string.cc_cm_websites_prefix;
                                                                                                String content = item.websites;
                                                                                                text = highlightKeywords(content, highlightTexts);
                                                                                            } else {
                                                                                                highlightTexts = hightLightInfo.domain_name_domain;
                                                                                                if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                    showOtherHighlight = true;
                                                                                                    prefixResId = R.string.cc_cm_domain_name_domain_prefix;
                                                                                                    String content = item.domain_name_domain;
                                                                                                    text = highlightKeywords(content, highlightTexts);
                                                                                                } else {
                                                                                                    highlightTexts = hightLightInfo.domain_name_name;
                                                                                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                        showOtherHighlight = true;
                                                                                                        prefixResId = R.string.cc_cm_domain_name_name_prefix;
                                                                                                        String content = item.domain_name_name;
                                                                                                        text = highlightKeywords(content, highlightTexts);
                                                                                                    } else {
                                                                                                        highlightTexts = hightLightInfo.domain_name_home_url;
                                                                                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                            showOtherHighlight = true;
                                                                                                            prefixResId = R.string.cc_cm_domain_name_home_url_prefix;
                                                                                                            String content = item.domain_name_home_url;
                                                                                                            text = highlightKeywords(content, highlightTexts);
                                                                                                        } else {
                                                                                                            highlightTexts = hightLightInfo.patent_name;
                                                                                                            if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                                showOtherHighlight = true;
                                                                                                                prefixResId = R.string.cc_cm_patent_name_prefix;
                                                                                                                String content = item.patent_name;
                                                                                                                text = highlightKeywords(content, highlightTexts);
                                                                                                            } else {
                                                                                                                highlightTexts = hightLightInfo.patent_outhor_no;
                                                                                                                if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                                    showOtherHighlight = true;
                                                                                                                    prefixResId = R.string.cc_cm_patent_outhor_no_prefix;
                                                                                                                    String content = item.patent_outhor_no;
                                                                                                                    text = highlightKeywords(content, highlightTexts);
                                                                                                                } else {
                                                                                                                    highlightTexts = hightLightInfo.copyright_name;
                                                                                                                    if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                                        showOtherHighlight = true;
                                                                                                                        prefixResId = R.string.cc_cm_copyright_name_prefix;
                                                                                                                        String content = item.copyright_name;
                                                                                                                        text = highlightKeywords(content, highlightTexts);
                                                                                                                    } else {
                                                                                                                        highlightTexts = hightLightInfo.copyright_short_name;
                                                                                                                        if (highlightTexts != null && highlightTexts.length > 0) {
                                                                                                                            showOtherHighlight = true;
                                                                                                                            prefixResId = R.string.cc_cm_copyright_short_name_prefix;
                                                                                                                            String content = item.copyright_short_name;
                                                                                                                            text = highlightKeywords(content, highlightTexts);
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (showOtherHighlight) {
                holder.highlightLayout.setVisibility(View.VISIBLE);
                // The string form of an int is never empty, so this check always passes and the
                // label resource picked above is set whenever the line is shown.
                if (!TextUtils.isEmpty("" + prefixResId)) {
                    holder.highlightPrefix.setText(prefixResId);
                }
                // The highlighted text is written only when it is non-empty.
                if (!TextUtils.isEmpty(text)) {
                    holder.highlightText.setText(text);
                }
            } else {
                // Rows with no extra highlight hide the whole line, prefix included.
                holder.highlightLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Result list. A non-selectable header is added at position 0, and the load-more footer is
     * added and removed by showLoadMoreFooter, showLoadCatchLimit and removeLoadMoreFooter.
     */
    ListView resultList;
    TextView emptyHeaderView;

    /**
     * Result data the adapter renders; it is the same instance passed to the adapter in
     * onCreateView.
     */
    List<SimpleCompanyInfo> companyList = new ArrayList<>();
    CompanyResultAdapter adapter;

    ProgressBar progressBar;

    /**
     * Industry label and codes. industryParentCode and industryCode seed the industry chooser so
     * it opens on the current choice, and industryCode is part of both buildFilterJson and the
     * duplicate-search check.
     */
    private String industry;
    String industryCode;
    private String industryParentCode;

    /**
     * Container view for whichever chooser fragment is open; only one is shown at a time, and
     * currentFragment points at it, or is null when none is open.
     */
    private View chooserPanel;
    private Fragment currentFragment = null;
    /**
     * Each chooser fragment is created on first use and afterwards only hidden and shown, so it
     * keeps its state between openings.
     */
    Fragment industryFragment, addressFragment, advanceFilterFragment, filterChooserFragment;
    /**
     * Preset region from setSelectedRegion; onCreateView turns it into provinceCode and cityCode.
     */
    private SelectedRegion selectedRegion;

    /**
     * Region codes for the search. buildFilterJson splits a non-empty cityCode on whitespace into
     * the postcodes list. A null provinceCode with a non-null cityCode is a state that
     * onCreateView sets on purpose for four listed province codes.
     */
    String provinceCode;
    String cityCode;
    private View industryChooserView;
    private View industryDivider;
    View advanceFilterChooser;
    View advanceFilterDivider;
    /**
     * Filter definition for the advance-filter chooser, taken from FilterCacheUtil's cache in
     * updateFilterVisibility and passed to AdvanceSearchFilterFragment as a Serializable argument.
     */
    AdvanceSearchFilter advanceFilter;
    private ViewStub vipHintStub;
    /**
     * Last auth-status request; onResume starts a new one only when none exists or the previous
     * one has finished.
     */
    private AuthStatusTask authStatusTask;

    /**
     * Extra search inputs set from outside. Both take part in the duplicate-search check, and a
     * non-empty extraKeyword makes onActivityCreated run the first search.
     */
    String contactInfo;
    String extraKeyword;

    private View loadMoreFooter;
    private TextView footerLabel;
    /**
     * Offset of the page to request. Every chooser or filter change resets it to 0, and a footer
     * tap searches from its current value.
     */
    int startIndex = 0;
    /**
     * While false and the user is not logged in, a footer tap shows the load-more limit instead of
     * searching.
     */
    boolean reachedEnd = false;
    /**
     * 标识是否是在搜索状态
     */
    private boolean searching = false;
    /**
     * 该界面是否已被初始化（进行过第一次有效的搜索）
     */
    boolean hasSearched = false;
    /**
     * 搜索关键字
     */
    private String keyword;

    /**
     * Entry source. Together with showExtraSearchHint, the value "me" shows the extra hint, and it
     * becomes part of the "sl_" source value when a company is opened.
     */
    private String fromSource = null;

    private boolean showExtraSearchHint = false;

    View emptyView;
    TextView emptyText;
    private TextView extraSearchHint;
    private boolean showIndustryChooser = true;

    TextView deepSearchButton;
    /**
     * URL for opening company VIP. AuthStatusTask sets it when the server reports status 0; while
     * it is empty, onResume hides the hint for users who need no login.
     */
    String vipUrl = null;
    /**
     * Decides whether the VIP hint stub is inflated. vipHintStub is non-null only if this was true
     * in onCreateView, and onResume touches the stub only under the same flag.
     */
    private boolean showVipHint = false;
    /**
     * Holds the negation of needLogin as last seen; onResume compares it with the current value to
     * detect a login change.
     */
    private boolean offline = false;

    /**
     * Capital range from the single chooser. A capitalFrom of -1 means no range, so
     * buildFilterJson leaves the fix_employee object out.
     */
    private String capitalCode = null;
    private int capitalTo = -1;
    private int capitalFrom = -1;
    private TextView industryText;
    private TextView addressText;
    private TextView advanceFilterText;
    /**
     * Right-hand compound drawables of the three chooser labels; toggleArrow flips their level
     * between 0 and 10000.
     */
    private Drawable industryArrow;
    private Drawable addressArrow;
    private Drawable filterArrow;
    /**
     * When true, "me" replaces fromSource when the source value for an opened company is built.
     */
    private boolean fromPersonalCenter;

    /**
     * Conditions of the previous search, compared field by field in search so that an identical
     * request is dropped.
     */
    String lastKeyword;
    String lastProvinceCode;
    String lastCityCode;
    int lastStartIndex;
    String lastContactInfo;
    String lastExtraKeyword;
    String lastIndustryCode;

    /**
     * The fromSl argument of the previous search. It is compared too, so a repeat with a different
     * source still runs.
     */
    String lastSourceParam;

    /**
     * 上次搜索时选项条件的json
     */
    String lastFilterJson;
    /**
     * 当前搜索选项条件
     */
    JSONArray filterArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; the fragment framework attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_search_company,
                null, false);

        resultList = (ListView) rootView.findViewById(R.id.lv_search_result);
        resultList.setFooterDividersEnabled(false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_load_data);
        // The header is added before setAdapter and marked not selectable. ListView then wraps the
        // adapter and reports id -1 for header and footer positions, which onItemClick uses to
        // tell them from result rows.
        emptyHeaderView = (TextView) inflater.inflate(R.layout.empty_textview, resultList, false);
        resultList.addHeaderView(emptyHeaderView, null, false);
        emptyHeaderView.setText("");
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // adapter's resource.
        adapter = new CompanyResultAdapter(getActivity(), 0, companyList);
        resultList.setAdapter(adapter);

        // footer and others
        loadMoreFooter = inflater.inflate(R.layout.search_company_load_more_footer, null);
        // The footer is inflated once here and reused; it is attached to the list only by the
        // footer methods below.
        footerLabel = (TextView) loadMoreFooter.findViewById(R.id.tv_footer_label);
        // This tag lets onItemClick recognise a tap on the footer.
        loadMoreFooter.setTag("FOOTER");
        emptyView = rootView.findViewById(R.id.ll_list_emptyview);
        emptyText = (TextView) rootView.findViewById(R.id.tv_list_emptyview);
        extraSearchHint = (TextView) rootView.findViewById(R.id.tv_extra_search_hint);
        // The extra hint shows only when its flag is set and the source is "me".
        if (showExtraSearchHint && TextUtils.equals(fromSource, "me")) {
            extraSearchHint.setVisibility(View.VISIBLE);
        } else {
            extraSearchHint.setVisibility(View.GONE);
        }
        // The deep-search button lives inside the empty view shown when a search finds nothing.
        deepSearchButton = (TextView) emptyView.findViewById(R.id.tv_go_2_deep_search);
        deepSearchButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);

        // 行业
        industryText = (TextView) rootView.findViewById(R.id.tv_industry_chooser);
        // 地区
        addressText = (TextView) rootView.findViewById(R.id.tv_address_chooser);
        // 高级搜索
        advanceFilterText = (TextView)
                rootView.findViewById(R.id.tv_advance_filter_chooser);

        // Index 2 of getCompoundDrawables is the right-hand drawable. The arrows are changed in
        // place by level, so the labels never need their drawables set again.
        industryArrow = industryText.getCompoundDrawables()[2];
        addressArrow = addressText.getCompoundDrawables()[2];
        filterArrow = advanceFilterText.getCompoundDrawables()[2];

        // A click on the panel itself falls through to the last branch of onClick and closes the
        // open chooser.
        chooserPanel = rootView.findViewById(R.id.ll_chooser_panel);
        chooserPanel.setOnClickListener(this);

        industryChooserView = rootView.findViewById(R.id.ll_industry_chooser);
        industryDivider = rootView.findViewById(R.id.divider_between_industry_chooser_and_address_chooser);

        advanceFilterChooser = rootView.findViewById(R.id.ll_advance_filter_chooser);
        advanceFilterDivider = rootView.findViewById(R.id.divider_between_address_chooser_and_advance_filter_chooser);

        industryChooserView.setOnClickListener(this);
        advanceFilterChooser.setOnClickListener(this);
        rootView.findViewById(R.id.ll_address_chooser).setOnClickListener(this);

        // The industry chooser and its divider are hidden together.
        if (!showIndustryChooser) {
            industryChooserView.setVisibility(View.GONE);
            industryDivider.setVisibility(View.GONE);
        }

        // A preset industry label replaces the layout's default text.
        if (!TextUtils.isEmpty(industry)) {
            industryText.setText(industry);
        }

        // Turns the preset region into provinceCode and cityCode. With city "All", the province
        // code becomes cityCode, and for the four listed codes provinceCode is cleared so only
        // cityCode is sent. For example, ("X", "All", label) gives provinceCode "X" and cityCode
        // "X"; any other pair is copied as given.
        if (selectedRegion != null) {
            String selectedProvinceCode = selectedRegion.provinceCode;
            String selectedCityCode = selectedRegion.cityCode;
            String selectedName = selectedRegion.label;

            if (selectedProvinceCode != null && selectedCityCode.equals("All")) {
                if (selectedProvinceCode.equals("BJ")
                        || selectedProvinceCode.equals("SH")
                        || selectedProvinceCode.equals("TJ")
                        || selectedProvinceCode.equals("CQ")) {
                    // 四个直辖市
                    provinceCode = null;
                } else {
                    provinceCode = selectedProvinceCode;
                }
                cityCode = selectedProvinceCode;
                addressText.setText(selectedName);
            } else if (selectedProvinceCode != null || selectedCityCode != null) {
                provinceCode = selectedProvinceCode;
                cityCode = selectedCityCode;
                addressText.setText(selectedName);
            }
        }

        // The stub is inflated only when the hint is wanted, and its two buttons are wired to
        // onClick. After inflation, setVisibility on a ViewStub is passed on to the inflated
        // layout, which is how onResume and AuthStatusTask show and hide it.
        if (showVipHint) {
            vipHintStub = (ViewStub) rootView.findViewById(R.id.layout_company_vip_hint_stub);
            vipHintStub.inflate();
            rootView.findViewById(R.id.tv_know_company_vip).setOnClickListener(this);
            rootView.findViewById(R.id.tv_open_company_vip).setOnClickListener(this);
        }

        // Records the current login requirement so onResume can spot a change and run
        // updateFilterVisibility again.
        offline = !DiscoveryApplication.callback.needLogin(getActivity());
        updateFilterVisibility();
        return rootView;
    }

    /**
     * Shows the advance-filter chooser when the cached filter has at least one entry. It always
     * shows for a logged-in user with the feature enabled, whose label becomes the capital
     * no-limit text. When neither holds, the chooser's visibility is left as it is and a
     * FilterLoadRunnable is started on a new thread.
     */
    private void updateFilterVisibility() {
        AdvanceSearchFilter filter = FilterCacheUtil.getCachedFilter(getActivity());
        boolean show = filter != null && filter.data != null && filter.data.filter != null && filter.data.filter.length > 0;
        if (LoginManager.getInstance().isLoggedIn() && FeatureCheck.isEnabled()) {
            show = true;
            advanceFilterText.setText(R.string.label_search_condition_no_limit_capital);
        }
        if (show) {
            // In the logged-in case the cached filter may be null; it is stored all the same.
            advanceFilter = filter;
            advanceFilterDivider.setVisibility(View.VISIBLE);
            advanceFilterChooser.setVisibility(View.VISIBLE);
        } else {
            new Thread(new FilterLoadRunnable(this)).start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Deep search opens at once when no login is needed. Otherwise login is started, and
        // onActivityResult opens deep search for request codes 259 or 260 once needLogin is false.
        if (id == R.id.tv_go_2_deep_search) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_deepsearch", null);
            LogAgent2.logEvent(100901);

            if (!DiscoveryApplication.callback.needLogin(getActivity())) {
                openDeepSearch();
                return;
            }
            DiscoveryApplication.callback.login(this);
        } else if (id == R.id.ll_industry_chooser) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_industry", null);

            // hideCurrentChooser closes whatever is open and returns it. If that was this chooser,
            // the click acts as a toggle and leaves it closed.
            final Fragment currentScreen = hideCurrentChooser();
            boolean shouldReturn = industryFragment != null && currentScreen == industryFragment;
            if (shouldReturn) {
                return;
            }
            // First use creates the chooser with the current parent and child codes so it opens on
            // the present choice; later uses show the kept instance.
            if (industryFragment == null) {
                final ChooseDoubleItemDialogFragment fragment = ChooseDoubleItemDialogFragment
                        .newInstance(industryParentCode, industryCode, 3, 1, false);
                fragment.setCallback((ActivityCallback) SearchCompanyFragment.this);
                fragment.setDismissListener((ChooserDismissListener) SearchCompanyFragment.this);
                getFragmentManager().beginTransaction().add(R.id.ll_chooser_panel, fragment, "SearchCompanyFragment_Doublechoose").commit();
                industryFragment = fragment;
                // Flips the arrow when the chooser is first created; the branch that shows an
                // existing chooser does not call this.
                onChooserToggled(false, industryFragment);
            } else {
                getFragmentManager().beginTransaction().show(industryFragment).commit();
            }
            chooserPanel.setVisibility(View.VISIBLE);
            currentFragment = industryFragment;
        } else if (id == R.id.ll_address_chooser) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_region", null);
            final Fragment currentScreen = hideCurrentChooser();
            boolean shouldReturn = addressFragment != null && currentScreen == addressFragment;
            if (shouldReturn) {
                return;
            }
            if (addressFragment == null) {
                // The region chooser is seeded with provinceCode and cityCode. The region branches
                // of onDoubleItemSelected and onClearSelection are the ones that test type 4.
                final ChooseDoubleItemDialogFragment fragment = ChooseDoubleItemDialogFragment
                        .newInstance(provinceCode, cityCode, 2, 4, false);
                fragment.setCallback((ActivityCallback) SearchCompanyFragment.this);
                fragment.setDismissListener((ChooserDismissListener) SearchCompanyFragment.this);
                getFragmentManager().beginTransaction().add(R.id.ll_chooser_panel, fragment, "SearchCompanyFragment_Doublechoose").commit();
                addressFragment = fragment;
                onChooserToggled(false, addressFragment);
            } else {
                getFragmentManager().beginTransaction().show(addressFragment).commit();
            }
            currentFragment = addressFragment;
            chooserPanel.setVisibility(View.VISIBLE);
        } else if (id == R.id.ll_advance_filter_chooser) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_filter", null);
            final Fragment currentScreen = hideCurrentChooser();
            // Logged-in users with the feature enabled get a single-choice capital list seeded
            // with capitalCode, whose choice arrives in onSingleItemSelected. Everyone else gets
            // AdvanceSearchFilterFragment, whose result arrives in onFilterSelected.
            if (LoginManager.getInstance().isLoggedIn() && FeatureCheck.isEnabled()) {
                boolean shouldReturn = filterChooserFragment != null && currentScreen == filterChooserFragment;
                if (shouldReturn) {
                    return;
                }
                if (filterChooserFragment == null) {
                    final SingleChooseDialogFragment fragment = new SingleChooseDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_CODE", capitalCode);
                    bundle.putInt("EXTRA_TYPE", 3);
                    fragment.setArguments(bundle);
                    fragment.setSelectionListener((SingleChooserListener) SearchCompanyFragment.this);
                    fragment.setDismissListener((ChooserDismissListener) SearchCompanyFragment.this);
                    getFragmentManager().beginTransaction().add(R.id.ll_chooser_panel, fragment, "SearchCompanyFragment_Doublechoose").commit();
                    filterChooserFragment = fragment;
                    onChooserToggled(false, filterChooserFragment);
                } else {
                    getFragmentManager().beginTransaction().show(filterChooserFragment).commit();
                }
                currentFragment = filterChooserFragment;
            } else {
                boolean shouldReturn = advanceFilterFragment != null && currentScreen == advanceFilterFragment;
                if (shouldReturn) {
                    return;
                }
                if (advanceFilterFragment == null) {
                    final AdvanceSearchFilterFragment fragment = new AdvanceSearchFilterFragment();
                    Bundle bundle = new Bundle();
                    // The fragment receives advanceFilter as it is when the fragment is first
                    // created; later changes to the field do not reach an existing instance.
                    bundle.putSerializable("EXTRA_ADVANCE_SEARCH_FILTER", advanceFilter);
                    fragment.setArguments(bundle);
                    fragment.setFilterChangeListener((AdvanceSearchFilterFragment.FilterChangeListener) SearchCompanyFragment.this);
                    fragment.setDismissListener((ChooserDismissListener) SearchCompanyFragment.this);
                    getFragmentManager().beginTransaction().add(R.id.ll_chooser_panel, fragment, "SearchCompanyFragment_AdvanceSearchFilter").commit();
                    advanceFilterFragment = fragment;
                    onChooserToggled(false, advanceFilterFragment);
                } else {
                    getFragmentManager().beginTransaction().show(advanceFilterFragment).commit();
                }
                currentFragment = advanceFilterFragment;
            }
            chooserPanel.setVisibility(View.VISIBLE);
            LogAgent2.logEvent(201214);
        } else if (id == R.id.tv_know_company_vip) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_knowcompany", null);
            LogAgent2.logEvent(201216);
            WebViewActivity.startWithUrl(getActivity(), ShareUrls.getBenefitUrl("nav_search"));

        } else if (id == R.id.tv_open_company_vip) {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_companyauth", null);
            LogAgent2.logEvent(201217);
            // The callback reads the URL through the provider, so it gets whatever vipUrl holds at
            // that moment.
            DiscoveryApplication.callback.openCompanyVip(this, new UrlProvider() {

                @Override
                public String getUrl() {
                    return vipUrl;
                }
            });

        } else {
            // Any other click, including one on the chooser panel background, only closes the open
            // chooser.
            hideCurrentChooser();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first search runs only if an extra keyword or industry code was set; a keyword alone
        // waits for a later search call.
        if (!TextUtils.isEmpty(extraKeyword) || !TextUtils.isEmpty(industryCode)) {
            // This first search passes fromSource as its source parameter, while later
            // chooser-driven searches pass null.
            search(keyword, 0, fromSource);
        }

        // Runs once per process. The process id kept in default preferences differs from the
        // current one only on the first pass in a new process. An off-screen WebView, with
        // JavaScript on and the app version added to its user agent, then loads the enterprise
        // page for id "1" and is destroyed after 3000 ms.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int pid = sp.getInt("PROCESS_ID", -1);
        int myPid = android.os.Process.myPid();
        if (pid != myPid) {
            // commit writes synchronously, so the new id is stored before the WebView starts
            // loading.
            sp.edit().putInt("PROCESS_ID", myPid).commit();
            WebView wv = new WebView(getActivity());
            WebSettings webSetting = wv.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setUserAgentString(webSetting.getUserAgentString()
                    + " CamCard/" + getString(R.string.app_version));
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            wv.loadUrl(EnterpriseInfoApi.getInstance().buildRequestUrl("1", DiscoveryApplication.callback.getUserId(getActivity()), null, null));
            // The Handler binds to the looper of the thread running this method, the UI thread, so
            // the WebView is stopped and destroyed on the thread that created it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wv.stopLoading();
                    wv.removeAllViews();
                    wv.destroy();
                }
            }, 3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Codes 256 to 258 log their own event and rerun the search
        // from offset 0 with a null source. Codes 259 and 260 open deep search if login is no
        // longer needed, and 261, the deep-search request code, reruns the search. A rerun is
        // still dropped by search when no condition changed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 256:
                case 257:
                case 258:
                    if (requestCode == 256) {
                        LogAgent2.logEvent(100904);
                    } else if (requestCode == 258) {
                        LogAgent2.logEvent(100906);
                    } else if (requestCode == 257) {
                        LogAgent2.logEvent(100908);
                    }
                    startIndex = 0;
                    search(keyword, 0, null);
                    break;
                case 259:
                case 260: {
                    if (!DiscoveryApplication.callback.needLogin(getActivity())) {
                        openDeepSearch();
                    }
                    break;
                }
                case 261: {
                    startIndex = 0;
                    search(keyword, 0, null);
                    break;
                }

            }
        }
    }

    /**
     * Needs network; without it only a toast is shown. The current keyword travels in the intent,
     * and the result returns as request code 261.
     */
    private void openDeepSearch() {
        if (ChatMediaUtils.isNetworkAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), CompanyDeepSearchActivity.class);
            intent.putExtra("EXTRA_KEYWORD_SEARCH", keyword);
            startActivityForResult(intent, 261);
        } else {
            Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Result rows have an id of 0 or more, while the header and footer report -1.
        if (id != -1) {
            // itemclick
            LogAgent.action("OS_Exchange", "kocorp_detail", null);
            final SimpleCompanyInfo info = (SimpleCompanyInfo) parent.getItemAtPosition(position);

            // The logged index is the ListView position, which counts the header row, alongside
            // the current startIndex.
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_companyone",
                    LogAgent.json().add("id", info.id).add("name", info.name).add("index", position).add("startindex", startIndex).get());
            final FragmentActivity act = getActivity();
            // When hosted by SearchCompanyActivity, its search view loses focus before the company
            // opens.
            if (act instanceof SearchCompanyActivity) {
                View searchView = ((SearchCompanyActivity) act).getSearchView();
                searchView.clearFocus();
            }
            // Logged-in users with the feature enabled see the detail through showCompanyDetail.
            // The source is "sl_" followed by "me" when opened from the personal center, else by
            // fromSource, or just "sl_" when that is empty; fromSource "x" gives "sl_x".
            if (LoginManager.getInstance().isLoggedIn() && FeatureCheck.isEnabled()) {
                String fromSl = null;
                if (fromPersonalCenter) {
                    fromSl = "me";
                } else {
                    fromSl = fromSource;
                }
                fromSl = !TextUtils.isEmpty(fromSl) ? "sl_" + fromSl : "sl_";
                DiscoveryApplication.callback.showCompanyDetail(act, getFragmentManager(),
                        info.id, fromSl);
            } else {
                // Other users open a web page built by buildCompanyUrl. A CompanyLoginCallback for
                // this company is passed only when login is still needed.
                String url = buildCompanyUrl(info);
                final DiscoveryCallback checker = DiscoveryApplication.callback;
                checker.openCompanyPage(act, url, checker.needLogin(act) ? new CompanyLoginCallback(this, info) : null);
            }
        } else {
            if ("FOOTER".equals(view.getTag())) {
                LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_loadmore", null);
                // A user who is not logged in and has not reached the end gets the load-more limit
                // prompt. In every other case the next page is requested from startIndex.
                if (!reachedEnd && !LoginManager.getInstance().isLoggedIn()) {
                    DiscoveryApplication.callback.showLoadMoreLimit(this);
                } else {
                    search(keyword, startIndex, null);
                }
            }
        }
    }

    /**
     * Builds the company page URL from the company id, the current user id, the "sl_" source value
     * and the current keyword. The source rule is the same as in onItemClick.
     */
    private String buildCompanyUrl(SimpleCompanyInfo info) {
        String pageFromValue = null;
        if (fromPersonalCenter) {
            pageFromValue = "me";
        } else {
            pageFromValue = fromSource;
        }
        pageFromValue = !TextUtils.isEmpty(pageFromValue) ?
                ("sl_" + pageFromValue) :
                "sl_";
        return EnterpriseInfoApi.getInstance().buildRequestUrl(info.id,
                DiscoveryApplication.callback.getUserId(getActivity()),
                pageFromValue, keyword);
    }

    @Override
    public void onResume() {
        super.onResume();

        // For users who need login, the VIP hint is shown outright. Otherwise it is hidden until a
        // VIP URL is known, and auth status is fetched again in the background.
        if (showVipHint) {
            if (DiscoveryApplication.callback.needLogin(getActivity())) {
                vipHintStub.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(vipUrl)) {
                    vipHintStub.setVisibility(View.GONE);
                }
                if (authStatusTask == null || authStatusTask.getStatus() == AsyncTask.Status.FINISHED) {
                    authStatusTask = new AuthStatusTask();
                    authStatusTask.execute();
                }
            }
        }

        // offline stores !needLogin, so a change means the current !needLogin differs from it. For
        // example, offline true with needLogin now true gives offlineChanged true. offline then
        // flips to false, and the filter chooser is checked again.
        boolean offlineChanged = offline ? DiscoveryApplication.callback.needLogin(getActivity()) : !DiscoveryApplication.callback.needLogin(getActivity());
        if (offlineChanged) {
            offline = !offline;
            updateFilterVisibility();
        }
    }

    /**
     * Fetches auth status off the UI thread and updates the VIP hint on it. -999 marks no network,
     * and any result other than 0 leaves the hint unchanged.
     */
    private class AuthStatusTask extends AsyncTask<Void, Void, Integer> {

        private AuthStatusInfo info;

        @Override
        protected Integer doInBackground(Void... params) {
            if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
                return -999;
            }
            // The fetched info is kept in a field so onPostExecute can read its status and url.
            info = CardServiceApi.fetchAuthStatus();
            return info.ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Status 0 supplies the VIP URL and shows the hint; any other status hides it.
            if (result == 0) {
                if (info.status == 0) {
                    vipUrl = info.url;
                    vipHintStub.setVisibility(View.VISIBLE);
                } else {
                    vipHintStub.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes the footer only when exactly one footer is attached; loadMoreFooter is the only
     * footer this class ever adds.
     */
    void removeLoadMoreFooter() {
        if (resultList.getFooterViewsCount() == 1) {
            resultList.removeFooterView(loadMoreFooter);
        }
    }

    /**
     * Sets the load-more label at title size and adds the footer only if none is attached, so
     * repeated calls never add a second copy.
     */
    void showLoadMoreFooter() {
        footerLabel.setText(R.string.cc_661_search_company_load_more);
        footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                R.dimen.text_size_title));
        if (resultList.getFooterViewsCount() == 0) {
            resultList.addFooterView(loadMoreFooter);
        }
    }

    /**
     * Reuses the same footer with the catch-limit message at the smaller content size; only the
     * label and its size differ from showLoadMoreFooter.
     */
    void showLoadCatchLimit() {
        footerLabel.setText(R.string.cc650_label_load_catch_limit);
        footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                R.dimen.text_size_content));
        if (resultList.getFooterViewsCount() == 0) {
            resultList.addFooterView(loadMoreFooter);
        }
    }

    /**
     * Returns the chooser that was current even if it was already hidden, then clears
     * currentFragment. onClick compares the returned value to decide whether a tap should only
     * close the chooser.
     */
    public Fragment hideCurrentChooser() {
        final Fragment hidden = currentFragment;
        if (currentFragment != null && currentFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(currentFragment).commit();
        }
        if (chooserPanel.getVisibility() == View.VISIBLE) {
            chooserPanel.setVisibility(View.GONE);
        }
        currentFragment = null;
        return hidden;
    }

    /**
     * Null and empty strings both become "***"; anything else is returned unchanged.
     */
    public static String maskEmpty(String content) {
        final String mask = "***";
        return TextUtils.isEmpty(content) ? mask : content;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Clears one chooser's choice, then reruns the search from offset 0. Type 1 resets the
     * industry, type 4 resets the region, and any other type resets the capital range only for a
     * logged-in user. The codes are already null when logged, and JSONObject.put with null removes
     * a key, so the trace carries only the no-limit label.
     */
    @Override
    public void onClearSelection(int type) {
        hideCurrentChooser();
        if (type == 1) {
            industry = null;
            industryParentCode = null;
            industryCode = null;
            industryText.setText(R.string.cc650_no_limit_industry);
            LogAgent2.logEventValue(100610, "All");
            JSONObject extData = new JSONObject();
            try {
                extData.put("industry", getString(R.string.cc650_no_limit_industry));
                extData.put("code", industryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_industryselected", extData);
        } else if (type == 4) {
            provinceCode = null;
            cityCode = null;
            addressText.setText(R.string.cc650_no_limit_address);
            LogAgent2.logEventValue(100611, "All");
            JSONObject extData = new JSONObject();
            try {
                extData.put("provincecode", provinceCode);
                extData.put("citycode", cityCode);
                extData.put("city", null);
                extData.put("province", getString(R.string.cc650_no_limit_address));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_regionselected", extData);
        } else if (LoginManager.getInstance().isLoggedIn()) {
            capitalCode = null;
            capitalTo = -1;
            capitalFrom = -1;
            advanceFilterText.setText(R.string.label_search_condition_no_limit_capital);
        }
        startIndex = 0;
        search(keyword, 0, null);
    }

    @Override
    public void onDoubleItemSelected(int type, ConnectionNode parentNode,
                                     ConnectionNode childNode) {
        // Type 1 stores the industry label and the parent and child codes; type 4 stores the
        // region codes. Both then reset startIndex and search.
        if (type == 1) {
            industry = childNode.toString();
            industryText.setText(childNode.toString());
            industryParentCode = parentNode.getCode();
            industryCode = childNode.getCode();
            LogAgent2.logEventValue(100610, industry);
            JSONObject extData = new JSONObject();
            try {
                extData.put("industry", industry);
                extData.put("code", industryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_industryselected", extData);
        } else if (type == 4) {
            provinceCode = parentNode.getCode();
            cityCode = childNode.getCode();
            // When the child code equals the parent code, the label shows the parent's name.
            // Parent "X" with child "X" shows the parent label, while child "Y" shows the child
            // label.
            if (provinceCode != null && provinceCode.equals(cityCode)) {
                addressText.setText(parentNode.toString());
            } else {
                addressText.setText(childNode.toString());
            }
            LogAgent2.logEventValue(100611, cityCode);
            JSONObject extData = new JSONObject();
            try {
                extData.put("provincecode", provinceCode);
                extData.put("citycode", cityCode);
                extData.put("city", childNode.toString());
                extData.put("province", parentNode.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogAgent.trace("CCCompanySearchResult", "CCCompanySearchResult_regionselected", extData);
        }
        startIndex = 0;
        search(keyword, 0, null);
    }

    @Override
    public void onSingleItemSelected(int type, ConnectionNode node) {
        // The node must be a CompanyCapital, or the casts fail. Its capiFrom and capiTo become the
        // range written by buildFilterJson, and the type argument is not read.
        capitalCode = node.getCode();
        capitalFrom = ((CompanyCapital) node).capiFrom;
        capitalTo = ((CompanyCapital) node).capiTo;
        advanceFilterText.setText(node.toString());
        startIndex = 0;
        search(keyword, 0, null);
    }

    @Override
    public void onChooserToggled(boolean isExpanded, Fragment source) {
        if (source == industryFragment) {
            toggleArrow(industryArrow);
        } else if (source == addressFragment) {
            toggleArrow(addressArrow);
        } else if (source == advanceFilterFragment || source == filterChooserFragment) {
            toggleArrow(filterArrow);
        }
    }

    /**
     * Flips between level 0 and 10000, the two ends of a Drawable's level range; any nonzero level
     * returns to 0.
     */
    private void toggleArrow(Drawable arrow) {
        if (arrow.getLevel() == 0) {
            arrow.setLevel(10000);
        } else {
            arrow.setLevel(0);
        }
    }

    /**
     * Appends the placeholder text and covers it with a VerticalImageSpan, so the icon is drawn in
     * place of those characters. For text "Acme " of length 5, the span runs from 5 to 17, the
     * twelve placeholder characters. The icon's bounds are its intrinsic width and height.
     */
    public static SpannableString buildWithIcon(Context context,
                                                CharSequence text, int iconResId) {

        final String placeHolder = "[auth_image]";

        final SpannableString altText = new SpannableString(text + placeHolder);

        final Drawable icon = context.getResources().getDrawable(iconResId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        final VerticalImageSpan span = new VerticalImageSpan(icon);
        altText.setSpan(span, text.length(), text.length() + placeHolder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return altText;
    }

    /**
     * Colours every occurrence of every keyword orange. Pattern.LITERAL treats regex characters in
     * a keyword as plain text, so "a.b" matches only that exact text. Matches are searched in the
     * input, and spans go on a SpannableString copy that keeps spans already on a Spanned input.
     * Overlapping matches from different keywords each get their own span.
     */
    public SpannableString highlightKeywords(CharSequence text, String[] keywords) {
        SpannableString titleText = new SpannableString(text);
        if (keywords != null && keywords.length > 0) {
            for (int i = 0; i < keywords.length; i++) {
                final String keyword = keywords[i];
                final int keywordFlags = Pattern.LITERAL;
                final Pattern keywordPattern = Pattern.compile(keyword, keywordFlags);
                final Matcher keywordMatcher = keywordPattern.matcher(text);
                while (keywordMatcher.find()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_orange));
                    titleText.setSpan(span, keywordMatcher.start(), keywordMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return titleText;
    }

    private SpannableString highlightNumber(CharSequence text, int number) {
        SpannableString titleText = new SpannableString(text);

        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_blue_1));
        final Pattern keywordPattern = Pattern.compile("" + number);
        final Matcher keywordMatcher = keywordPattern.matcher(text);
        if (keywordMatcher.find()) {
            titleText.setSpan(span, keywordMatcher.start(), keywordMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleText;
    }

    /**
     * Both are created once per fragment instance and hold a reference to it; their behaviour
     * lives in SearchResultHandler and LoadingRunnable.
     */
    Handler handler = new SearchResultHandler(this);
    Runnable loadingRunnable = new LoadingRunnable(this);

    /**
     * Starts a background search unless it would repeat the last one. The duplicate check applies
     * only after a first search. It compares keyword, province and city codes, offset, source,
     * contact info, extra keyword, filter JSON and industry code, and all must match for the call
     * to return early.
     */
    public void search(final String keyword, final int startIndex,
                       final String fromSl) {
        hideCurrentChooser();
        if (hasSearched) {
            boolean hasSameSearchConditionWithLastSearch =
                    TextUtils.equals(lastKeyword, keyword)
                            && TextUtils.equals(lastProvinceCode, provinceCode)
                            && TextUtils.equals(lastCityCode, cityCode)
                            && (lastStartIndex == startIndex)
                            && TextUtils.equals(lastSourceParam, fromSl)
                            && TextUtils.equals(lastContactInfo, contactInfo)
                            && TextUtils.equals(lastExtraKeyword, extraKeyword)
                            && TextUtils.equals(lastFilterJson, filterArray != null ? filterArray.toString() : null)
                            // 行业代码不同也要重新搜索
                            && TextUtils.equals(lastIndustryCode, industryCode);
            if (hasSameSearchConditionWithLastSearch) {
                return;
            }
        }
        // hasSearched is set before the network check and reset when there is no network, so the
        // next call after a failed attempt skips the duplicate check.
        hasSearched = true;
        progressBar.setProgress(1);
        if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            hasSearched = false;
            return;
        }
        searching = true;
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.cc650_no_company_tips);
        emptyView.setVisibility(View.GONE);
        // The keyword and startIndex parameters shadow the fields of the same names; the parameter
        // values are what the runnable receives, on a thread named for the search.
        new Thread(new AdvanceSearchRunnable(this, fromSl, keyword, startIndex), "CompanyInfo.advanceSearch").start();
    }

    /**
     * Builds the condition JSON from the region, industry and capital fields. For example,
     * cityCode "A B", industryCode "I", capitalFrom 10, capitalTo 50 and capitalCode "002" give
     * {"filter":{"postcodes":["A","B"],"indust_code":"I","fix_employee":{"from":10,"to":50}}}. A
     * JSONException only prints its trace, and whatever was built so far is returned.
     */
    final String buildFilterJson() {
        JSONObject filters = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONObject fix_employee = new JSONObject();
        JSONArray postcodes = new JSONArray();
        try {
            if (!TextUtils.isEmpty(cityCode)) {
                // Whitespace-separated codes each become one postcodes entry, so "A  B" gives
                // ["A","B"].
                String[] girds = cityCode.split("\\s+");
                for (String grid : girds) {
                    postcodes.put(grid);
                }
                filter.put("postcodes", postcodes);
            }
            // JSONObject.put with a null value removes the key, so a null industryCode leaves
            // "indust_code" out.
            filter.put("indust_code", industryCode);
            // "from" is always written into fix_employee, but the object is attached only when
            // capitalFrom is 0 or more. "to" is left out for capital codes "007" and "001", and
            // with capitalFrom -1 the capital part is omitted altogether.
            fix_employee.put("from", capitalFrom);
            if (!TextUtils.equals("007", capitalCode)
                    && !TextUtils.equals("001", capitalCode)) {
                fix_employee.put("to", capitalTo);
            }
            if (capitalFrom >= 0) {
                filter.put("fix_employee", fix_employee);
            }
            filters.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMediaUtils.logInfo("SearchCompanyFragment", "condition json = " + filters.toString());
        return filters.toString();
    }

    /**
     * 为url追加from参数（已含from参数时不追加）
     */
    final String appendFromParameter(String url, String from) {
        // With an existing query, "&from=" is appended only if no "from" parameter is present.
        // With no query, "?from=" starts one. For example, "p?a=1" with "x" gives "p?a=1&from=x",
        // and "p" gives "p?from=x".
        Set<String> queryParameterNames = Uri.parse(url).getQueryParameterNames();
        if (queryParameterNames != null && queryParameterNames.size() != 0) {
            boolean hasFrom = false;
            for (String name : queryParameterNames) {
                if (TextUtils.equals(name, "from")) {
                    hasFrom = true;
                    break;
                }
            }
            if (!hasFrom) {
                url = url + "&from=" + from;
            }
            return url;
        }
        url = url + "?from=" + from;
        return url;
    }

    /**
     * These setters store configuration before the view exists. onCreateView reads fromSource,
     * showExtraSearchHint, selectedRegion, industry, showIndustryChooser and showVipHint, so
     * setting them later does not change a view already built. extraKeyword and industryCode
     * decide whether onActivityCreated searches.
     */
    public void setExtraKeyword(String extraKeyword) {
        this.extraKeyword = extraKeyword;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * Sets the offset that the next footer tap requests; any chooser or filter change resets it to
     * 0.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Switches the source used for opened companies to "me" regardless of fromSource.
     */
    public void setFromPersonalCenter(boolean fromPersonalCenter) {
        this.fromPersonalCenter = fromPersonalCenter;
    }

    public void setShowExtraSearchHint(boolean showExtraSearchHint) {
        this.showExtraSearchHint = showExtraSearchHint;
    }

    public void setSelectedRegion(SelectedRegion selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setShowIndustryChooser(boolean showIndustryChooser) {
        this.showIndustryChooser = showIndustryChooser;
    }

    public void setShowVipHint(boolean showVipHint) {
        this.showVipHint = showVipHint;
    }

    /**
     * Stores the chosen filter array, which search compares as JSON text to detect a change, then
     * resets the offset and reruns the search.
     */
    @Override
    public void onFilterSelected(JSONArray filterArray) {
        LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_filterselected", LogAgent.json().add("filters", filterArray).get());
        hideCurrentChooser();
        this.filterArray = filterArray;
        this.startIndex = 0;

        // JSONArray.toString gives at least "[]", so any non-null array, even an empty one, gets
        // the active colour; only null restores gray.
        if (this.filterArray != null && !TextUtils.isEmpty(this.filterArray.toString())) {
            advanceFilterText.setTextColor(getResources().getColor(R.color.color_1da9ff));
        } else {
            advanceFilterText.setTextColor(getResources().getColor(R.color.color_gray2));
        }

        search(keyword, 0, null);
    }


}
