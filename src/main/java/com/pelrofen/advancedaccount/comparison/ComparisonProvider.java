/*
 * Builds the rows of a three-column feature comparison table from three parallel static arrays:
 * label strings, free-column icons and premium-column icons. buildRows walks them by index, makes
 * a ComparisonRow of three CellData per entry, then gives the header and fun5 rows text in place
 * of icons. The one eager instance holds no mutable state, and each call returns a new list.
 */
package com.pelrofen.advancedaccount.comparison;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.ColorResolver;

import java.util.ArrayList;
import java.util.List;

public class ComparisonProvider {
    // Use this instance constructor to eager initialization
    private static final ComparisonProvider instance = new ComparisonProvider();

    // used to load data
    private static final int[] labelResIds = {
            R.string.pre_function,
            R.string.pre_fun1,
            R.string.pre_fun2,
            R.string.pre_fun3,
            R.string.pre_fun4,
            R.string.pre_fun5,
            R.string.pre_fun6,
            R.string.pre_fun7,
            R.string.pre_fun8,
            R.string.pre_fun9,
            R.string.pre_fun10,
            R.string.pre_fun11,
            R.string.pre_fun12,
    };
    /**
     * Must stay the same length as labelResIds, because buildRows indexes it with the label index;
     * entries 0 and 5 hold -1, and buildRows gives those cells text.
     */
    private static final int[] basicIconIds = {
            -1,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            -1,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
            R.drawable.ic_vip_cancel,
    };

    /**
     * Parallel to labelResIds like basicIconIds; it differs only from index 6 on, where each entry
     * is the check icon instead of the cancel icon.
     */
    private static final int[] premiumIconIds = {
            -1,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            -1,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
            R.drawable.ic_vip_check,
    };

    private ComparisonProvider() {}

    public static ComparisonProvider getInstance() {
        return instance;
    }

    /**
     * Returns 13 rows, one per label. When free is false, the free cell of every row, header
     * included, is set to null after being built, so callers must handle a null free cell.
     */
    public List<ComparisonRow> buildRows(boolean free) {
        List<ComparisonRow> datalist = new ArrayList<>();
        for (int i=0; i<labelResIds.length; i++) {
            ComparisonRow row = new ComparisonRow();
            // Stripes alternate by index: row 0 is white, row 1 is color_e6f3fa, and row 2 is
            // white again.
            if (i%2==0) {
                row.setBackgroundColor(R.color.color_white);
            } else {
                row.setBackgroundColor(R.color.color_e6f3fa);
            }

            CellData labelCell = new CellData();
            labelCell.setText(ColorResolver.getString(labelResIds[i], new Object[0]));

            CellData freeCell = new CellData();
            freeCell.setIconRes(basicIconIds[i]);

            CellData premiumCell = new CellData();
            premiumCell.setIconRes(premiumIconIds[i]);

            row.setFreeCell(freeCell);
            row.setLabelCell(labelCell);
            row.setPremiumCell(premiumCell);

            // Matches only index 0, the header row: all three cells get grey text, and the free
            // and premium icons are replaced by the account-type titles.
            if (R.string.pre_function == labelResIds[i]) {
                labelCell.setTextColor(R.color.color_5F5F5F);

                freeCell.setTextColor(R.color.color_5F5F5F);
                premiumCell.setTextColor(R.color.color_5F5F5F);

                freeCell.setIconRes(-1);
                freeCell.setText(ColorResolver.getString(R.string.pre_basic_account, new Object[0]));
                premiumCell.setIconRes(-1);
                premiumCell.setText(ColorResolver.getString(R.string.pre_premium_acoount, new Object[0]));
            }

            // Matches only index 5: both columns show text instead of an icon, but only the free
            // cell gets a text color, so the premium cell keeps textColor 0.
            if (R.string.pre_fun5 == labelResIds[i]) {
                freeCell.setIconRes(-1);
                freeCell.setText(ColorResolver.getString(R.string.pre_count_limit, new Object[0]));
                freeCell.setTextColor(R.color.color_A0A0A0);

                premiumCell.setIconRes(-1);
                premiumCell.setText(ColorResolver.getString(R.string.pre_count_no_limit, new Object[0]));
            }

            if (!free) {
                row.setFreeCell(null);
            }

            datalist.add(row);
        }
        return datalist;
    }


}
