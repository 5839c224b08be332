package com.pelrofen.camcard.mycard;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp")
public class ZzScreensPngTest {
    static void draw(View root, String name, int w, int h) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap png = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) { png.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void all() throws Exception {
        String[] names = {"com.pelrofen.tsapp.VerifyCodeLoginActivity", "com.pelrofen.camcard.settings.SettingDetailActivity",
            "com.pelrofen.camcard.mycard.AgentScanCardActivity", "com.pelrofen.camcard.cardholder.AddNewCardMethodActivity",
            "com.pelrofen.camcard.chat.group.GLinkShareActivity", "com.pelrofen.camcard.AddToDoActivity", "com.pelrofen.tsapp.LoginAccountActivity"};
        for (String n : names) {
            try {
                Activity a = Robolectric.buildActivity(Class.forName(n).asSubclass(Activity.class)).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                draw(a.getWindow().getDecorView(), n.substring(n.lastIndexOf('.') + 1), 320, 470);
            } catch (Throwable t) { System.out.println("FAILED " + n + " " + t); }
        }
    }
}
