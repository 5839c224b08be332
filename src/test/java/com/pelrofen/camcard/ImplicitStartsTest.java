/*
 * Scans the app's Java sources with regular expressions for intents that are built with no target
 * and started by action alone. It resolves each such action against the manifest and gathers the
 * app's own matching activities that are not exported. A `name = new Intent(...)` counts only if a
 * later startActivity-style call or PendingIntent.getActivity mentions the variable, and only if
 * nothing between the two sets a package, class or component. The action comes from the
 * constructor's string literal or else from a later setAction with a literal; other intents are
 * skipped.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The app's screens that its code starts by action alone, with no package or class, are exported:
 * Android 14 and later deliver such an intent only to exported activities of an app that targets 34.
 */
@RunWith(RobolectricTestRunner.class)
public class ImplicitStartsTest {

    @Test
    public void eachScreenStartedByActionAloneIsExported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Group 1 holds the variable and group 2 the optional action literal: `i = new
        // Intent("a.b");` gives "i" and "a.b", and `i = new Intent();` gives "i" and no action,
        // while `new Intent(this, X.class)` never matches.
        Pattern created = Pattern.compile("(\\w+)\\s*=\\s*new Intent\\((?:\"([\\w.]+)\")?\\);");
        Set<String> started = new TreeSet<>();
        List<String> unexported = new ArrayList<>();
        // The path is relative, so the test has to run from the module directory that holds
        // src/main/java.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String code = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                Matcher intent = created.matcher(code);
                while (intent.find()) {
                    String name = intent.group(1);
                    // Matches a start call whose arguments, up to the first semicolon, contain the
                    // variable as a whole word.
                    Matcher start = Pattern.compile("(startActivity\\w*|PendingIntent\\.getActivity)\\([^;]*\\b"
                            + name + "\\b").matcher(code);
                    // The search begins at the end of the creation, so starts earlier in the file
                    // are ignored; an intent that is never started is not checked.
                    if (!start.find(intent.end())) continue;
                    // the lines from the intent's creation to the call that starts it
                    String before = code.substring(intent.end(), start.start());
                    // Any explicit target set before the start makes the intent explicit, so the
                    // intent is skipped.
                    if (Pattern.compile("\\b" + name + "\\.set(Package|Class|ClassName|Component)\\(").matcher(before).find()) continue;
                    Matcher set = Pattern.compile("\\b" + name + "\\.setAction\\(\"([\\w.]+)\"\\)").matcher(before);
                    // The constructor's action wins; otherwise the first setAction literal in the
                    // span is used.
                    String action = intent.group(2) != null ? intent.group(2) : set.find() ? set.group(1) : null;
                    if (action == null) continue;
                    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(action),
                            PackageManager.MATCH_DEFAULT_ONLY)) {
                        // Only this app's activities count; matches in other packages are ignored.
                        if (!app.getPackageName().equals(info.activityInfo.packageName)) continue;
                        started.add(action);
                        if (!info.activityInfo.exported) unexported.add(file.getFileName() + ": " + info.activityInfo.name);
                    }
                }
            }
        }
        // a QR code with one shared card, with several, and My topics' industry row
        assertTrue(started.toString(), started.containsAll(Arrays.asList("com.pelrofen.im.action_savecard",
                "com.pelrofen.im.action_savecards", "android.intent.action.ChooseIndustryActivity")));
        // The expected list is empty; comparing against it makes a failure print each file and
        // activity.
        assertEquals(new ArrayList<String>(), unexported);
    }
}
