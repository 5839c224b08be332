package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import com.pelrofen.BCRLite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.PrintWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class ZzLayoutScanTest {
    PrintWriter out;
    String cur;

    @Test
    public void scan() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).get();
        a.setTheme(R.style.AppTheme);
        out = new PrintWriter("target/layoutscan.txt");
        for (Field f : R.layout.class.getFields()) {
            cur = f.getName();
            View v;
            FrameLayout parent = new FrameLayout(a);
            try {
                v = LayoutInflater.from(a).inflate(f.getInt(null), parent, false);
            } catch (Throwable t) { out.println(cur + "\tINFLATE\t" + t.getClass().getSimpleName()); continue; }
            try {
                parent.addView(v);
                // free height: content taller than 470?
                parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = v.getMeasuredHeight();
                boolean scroll = hasScroll(v);
                if (h > 330 && !scroll) out.println(cur + "\tTALL\t" + h);
                parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 320, 470);
                walk(v, 0, 0, 320, 470, "");
            } catch (Throwable t) { out.println(cur + "\tLAYOUT\t" + t); }
        }
        out.close();
    }

    boolean hasScroll(View v) {
        if (v instanceof ScrollView || v instanceof AbsListView || v instanceof androidx.recyclerview.widget.RecyclerView
                || v instanceof androidx.core.widget.NestedScrollView || v instanceof HorizontalScrollView && false
                || v instanceof androidx.viewpager.widget.ViewPager || v instanceof android.webkit.WebView) return true;
        if (v instanceof ViewGroup) { ViewGroup g = (ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) if (hasScroll(g.getChildAt(i))) return true; }
        return false;
    }

    void walk(View v, int pl, int pt, int pr, int pb, String path) {
        if (v.getVisibility() == View.GONE) return;
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        int w = v.getWidth(), h = v.getHeight();
        if (v.getParent() instanceof LinearLayout) {
            LinearLayout p = (LinearLayout) v.getParent();
            boolean vert = p.getOrientation() == LinearLayout.VERTICAL;
            int end = vert ? p.getHeight() - p.getPaddingBottom() : p.getWidth() - p.getPaddingRight();
            int start = vert ? v.getTop() : v.getLeft();
            int idx = p.indexOfChild(v);
            int want = 0;
            if (idx > 0 && start >= end && p.getWidth() > 0 && p.getHeight() > 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(vert ? p.getWidth() : 0, vert ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(vert ? 0 : p.getHeight(), vert ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.AT_MOST));
                want = vert ? v.getMeasuredHeight() : v.getMeasuredWidth();
            }
            if (want > 0) {
                View prev = p.getChildAt(idx - 1);
                ViewGroup.LayoutParams lp = prev.getLayoutParams();
                out.println(cur + "\tOFF\t" + name + " want=" + want + " after " + (prev.getId() > 0 ? prev.getResources().getResourceEntryName(prev.getId()) : prev.getClass().getSimpleName()) + (vert ? " h=" + lp.height : " w=" + lp.width) + " in " + path);
            }
        }
        if (v instanceof TextView && !(v instanceof EditText) && w > 0) {
            TextView t = (TextView) v;
            if (t.getLayout() != null) {
                int n = 0;
                for (int i = 0; i < t.getLayout().getLineCount(); i++) n += t.getLayout().getEllipsisCount(i);
                if (n > 0) out.println(cur + "\tELLIPS\t" + name + " w=" + w + " text=" + t.getText() + " in " + path);
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), 0, 0, w, h, path + "/" + name);
        }
    }
}
