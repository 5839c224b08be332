package in.srain.cube.views.ptr.indicator;

import android.graphics.PointF;

public class PtrIndicator {

    protected int a = 0;
    private PointF b = new PointF();
    private int e = 0;
    private int f = 0;
    private int h = 0;
    private float c;
    private float d;
    private float j = 1.7f;
    private float i = 1.2f;
    private int g;
    private boolean k = false;
    private int l = -1;
    private int m = 0;

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        i = ratio;
        a = (int) (g * i);
    }

    public void setResistance(float resistance) {
        this.j = resistance;
    }

    public boolean k() {
        return e >= m;
    }

    public int c() {
        return e;
    }

    public int d() {
        return f;
    }

    public boolean m() {
        return f == 0 && o();
    }

    public boolean l() {
        return f != 0 && q();
    }

    public boolean n() {
        return f < g && e >= g;
    }

    public boolean o() {
        return e > 0;
    }

    public boolean p() {
        return e != h;
    }

    public boolean q() {
        return e == 0;
    }

    public boolean r() {
        return e > e();
    }

    public float getOffsetY() {
        return d;
    }

    public float getOffsetX() {
        return c;
    }

    public boolean s() {
        return e >= a;
    }

    public int f() {
        return a;
    }

    public int e() {
        if (l >= 0) {
            return l;
        } else {
            return g;
        }
    }

    public boolean t() {
        return k;
    }

    public void u() {
        k = false;
    }

    public void v() {
        m = e;
    }

    public void onPressDown(float x, float y) {
        k = true;
        h = e;
        b.set(x, y);
    }

    public void c(int height) {
        this.g = height;
        a = (int) (i * this.g);
    }

    public final void onMove(float x, float y) {
        float offsetY = (y - b.y) / j;
        float offsetX = x - b.x;
        this.c = offsetX;
        this.d = offsetY;
        b.set(x, y);
    }

    public final void b(int current) {
        f = e;
        e = current;
    }

    public boolean d(int x) {
        return x < 0;
    }

    public float b() {
        return g == 0 ? 0.0f : 1.0f * e / g;
    }

    public boolean a() {
        return f < a && e >= a;
    }

    public float i() {
        return i;
    }

    public float getResistance() {
        return j;
    }

    public boolean a(int pos) {
        return e == pos;
    }
}
