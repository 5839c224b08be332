/*
 * Builds a group avatar by tiling member avatars into one square image, and also holds IM session
 * helpers. generateGroupHead picks a layout from the member count. It uses drawGrid for full
 * square grids and drawGridRow for single rows, and both call drawMember to paint one tile from
 * the member's icon file or a lettered placeholder. The helpers start the IM channel service and a
 * ReconnectTask, and show kicked-off or error dialogs whose buttons pass control to listener
 * classes.
 */
package com.pelrofen.camcard.chat.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.widget.TextAvatarDrawable;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GroupHeadUtil {

    /**
     * Draws the first nine members at most into a 240x240 PNG at Const.ICON_DIR + groupId. Returns null
     * only for no members or an empty groupId. The path is assigned before writing, so it is
     * returned even if the write throws.
     */
    public static String generateGroupHead(String groupId, ArrayList<GMember> members){
        ChatMediaUtils.logInfo("GenGroupHeadUtil", "genGroupHead gid " +  groupId + ", members " + members.size());
        String path = null;
        if (members.size() <= 0 || TextUtils.isEmpty(groupId)) return null;
        try {
            Paint paint = new Paint();
            // The canvas is 240 px square. The light gray fill with radius 0 covers all of it and
            // shows through wherever a layout leaves gaps.
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);  
            canvas.drawColor(Color.TRANSPARENT);  
            RectF rectF = new RectF(0, 0, 240, 240);
            paint.setColor(Color.LTGRAY);  
            int roundPx = 0;

            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            
            // Counts above nine are capped, so only the first nine members are drawn. Tiles are
            // 120 px (two per row) for up to four members and 80 px (three per row) beyond that.
            int indexCount = members.size() >= 9 ? 9 : members.size();
            int size = 120;
            int space = 0;
            if (indexCount > 4) {
                size = 80;
            }
            
            // Four members give a 2x2 grid of 120 px tiles and nine give a 3x3 grid of 80 px
            // tiles, both without margins.
            if (indexCount == 4 || indexCount == 9) {
                drawGrid(canvas, members, size, space, roundPx, indexCount);
            } else if (indexCount < 4) {
                // space = (240-120)/2 = 60. One member sits at 60..180 in both directions. Two
                // fill a row at y 60..180. Three put one tile at x 60..180 on top and two below at
                // y 120.
                space = (240 - size)/2;
                if (indexCount == 1) {
                    RectF dst = new RectF(space, space, space + size, space + size);
                    drawMember(canvas, members.get(0), roundPx, dst);
                } else if (indexCount == 2) {
                    drawGridRow(canvas, members, space, size, 0, roundPx);
                } else { // indexCount = 3
                    RectF dst = new RectF(space, 0, space + size, size);
                    drawMember(canvas, members.get(0), roundPx, dst);
                    
                    int spaceY = size;
                    ArrayList<GMember> style1 = new ArrayList<GMember>();
                    for (int i = 1; i < indexCount; i++) {
                        style1.add(members.get(i));
                    }
                    
                    drawGridRow(canvas, style1, spaceY, size, 0, roundPx);
                } 
            } else if (indexCount < 7) {
                // space = (240-160)/2 = 40. For five, two tiles sit at x 40..200, y 40..120, then
                // three span the width at y 120..200. For six, two rows of three sit at y 40 and y
                // 120.
                space = (240 - 2 * size)/2;
                if (indexCount == 5) {
                    RectF dst = new RectF(space, space, space + size, space + size);
                    drawMember(canvas, members.get(0), roundPx, dst);
                    
                    dst = new RectF(space + size, space, space + 2 * size, space + size);
                    drawMember(canvas, members.get(1), roundPx, dst);
                    
                    ArrayList<GMember> style1 = new ArrayList<GMember>();
                    for (int i = 2; i < indexCount; i++) {
                        style1.add(members.get(i));
                    }
                    
                    drawGridRow(canvas, style1, space + size, size, 0, roundPx);
                } else { // indexCount = 6
                    ArrayList<GMember> style1 = new ArrayList<GMember>();
                    for (int i = 0; i < 3; i++) {
                        style1.add(members.get(i));
                    }
                    drawGridRow(canvas, style1, space, size, 0, roundPx);
                    
                    style1.clear();
                    for (int i = 3; i < indexCount; i++) {
                        style1.add(members.get(i));
                    }
                    drawGridRow(canvas, style1, space + size, size, 0, roundPx);
                }
            } else {
                ArrayList<GMember> style1 = new ArrayList<GMember>();
                ArrayList<GMember> style2 = new ArrayList<GMember>();
                // Seven and eight use three 80 px rows that fill the height: a short top row, then
                // full rows at y 80 and y 160.
                if (indexCount == 8) {
                    // For eight, space 40 centers members 0 and 1 on top (x 40..200); members 2-4
                    // go to the middle row and 5-7 to the bottom row.
                    space = (240 - 2 * size)/2;
                    RectF dst = new RectF(space, 0, space + size, size);
                    drawMember(canvas, members.get(0), roundPx, dst);
                    
                    dst = new RectF(space + size, 0, space + 2 * size, size);
                    drawMember(canvas, members.get(1), roundPx, dst);
                    
                    for (int i = 2; i < indexCount; i++) {
                        if (i > 4) {
                            style2.add(members.get(i));
                        } else {
                            style1.add(members.get(i));
                        }
                    }
                } else if (indexCount == 7) {
                    // space is still 0 here, so this gives 80. Member 0 sits alone at x 80..160,
                    // members 1-3 fill the middle row and members 4-6 the bottom row.
                    space = (240 - 2 * size) + space;
                    RectF dst = new RectF(space, 0, space + size, size);
                    drawMember(canvas, members.get(0), roundPx, dst);
                    
                    for (int i = 1; i < indexCount; i++) {
                        if (i > 3) {
                            style2.add(members.get(i));
                        } else {
                            style1.add(members.get(i));
                        }
                    }
                }
                
                int spaceX = 0;
                int spaceY = size;
                
                drawGridRow(canvas, style1, spaceY, size, spaceX, roundPx);
                
                spaceY = 2 * size;
                drawGridRow(canvas, style2, spaceY, size, spaceX, roundPx);
            }
            
            path = Const.ICON_DIR + groupId;
            FileOutputStream fos = new FileOutputStream(path);

            // PNG is lossless, so the quality value 80 has no effect. The bitmap is recycled once
            // it has been written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.close();  
            bitmap.recycle();  
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        }
        return path;
    }

    /**
     * Lays out indexCount tiles row by row: two columns for up to four tiles, otherwise three.
     * spaceX serves as both the outer margin and the gap. Example: size 80, spaceX 0 and i = 5
     * give row 1, column 2, so the tile is at x 160, y 80.
     */
    private static void drawGrid(Canvas canvas, ArrayList<GMember> members, 
            int size, int spaceX, int roundPx, int indexCount) {
        int column = 3;
        
        if (indexCount <= 4) {
            column = 2;
        } 
        
        for (int i = 0; i < indexCount; i++) {
            int row = i/column;
            int lineIndex = i%column;
            
            System.out.println("row ="+column+"  "+row+"  "+lineIndex);
            
            int x = lineIndex*(size + spaceX) + spaceX;
            int y = row*(size + spaceX) + spaceX;
            RectF dst = new RectF(x, y, x+size, y+size);
    
            drawMember(canvas, members.get(i), roundPx, dst);
        }
    }
    
    /**
     * Places members left to right in one row at y, starting at spaceX and stepping by size +
     * spaceX. Example: size 120 and spaceX 0 put two members at x 0..120 and 120..240.
     */
    private static void drawGridRow(Canvas canvas, ArrayList<GMember> members,
            int y, int size, int spaceX, int roundPx) {
        int size2 = members.size();
        for (int i = 0; i < size2; i++) {
            int rowOffSet = i * (size + spaceX);
            RectF dst = new RectF(spaceX + rowOffSet, y, size + spaceX + rowOffSet, y + size);
            drawMember(canvas, members.get(i), roundPx, dst);
        }
    }
    
    /**
     * Each tile is clipped to its rect, which has square corners when roundPx is 0. save and
     * restore keep the clip from reaching the next tile.
     */
    private static void drawMember(Canvas canvas, GMember member, int roundPx, RectF dst) {
        Path path = new Path();
        path.addRoundRect(dst, roundPx, roundPx, Path.Direction.CW);
        
        canvas.save();
        canvas.clipPath(path);
        
        Bitmap bitmap = null;
        // The icon file named by uid is tried first, then the one named by vcf_id.
        if (!TextUtils.isEmpty(member.uid)) {
            bitmap = ChatMediaUtils.loadRotatedBitmap(Const.ICON_DIR + member.uid);
        }
        if (bitmap == null) {
            bitmap = ChatMediaUtils.loadRotatedBitmap(Const.ICON_DIR + member.vcf_id);
        }

        if (bitmap != null) {
            Rect desSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole source image is scaled into the tile and then recycled.
            canvas.drawBitmap(bitmap, desSrc, dst, null);
            
            bitmap.recycle();
            bitmap = null;
        } else {
            TextAvatarDrawable drawable = new TextAvatarDrawable(null);
            // Fallback tile: a text avatar built from the name's index key, with "?" used for an
            // empty name or an empty key.
            String name = (TextUtils.isEmpty(member.name)) ? "?" : member.name;
            String refName = ChatMediaUtils.getNameIndexKey(name);
            if (TextUtils.isEmpty(refName)) {
                refName = "?";
            }
            drawable.setColors(-6250336, -855310);
            drawable.setText(refName, null);
            drawable.setBounds((int)dst.left, (int)dst.top, (int)dst.right, (int)dst.bottom);
            drawable.draw(canvas);
        }

        canvas.restore();
    }
    
    /**
     * Starts the channel service first, then runs a ReconnectTask with maybeAll and the callback.
     */
    public static void startSync(Context context, BoolCallback callback, boolean maybeAll) {
        startChannelService(context);
        ReconnectTask reconnectTask = new ReconnectTask(context, maybeAll,
                callback);
        reconnectTask.execute();
    }
    
    public static void startChannelService(Context context) {
        try {
            // The intent is limited to this app's package and carries the channel list {"IM"}.
            // startService failures are logged, so startSync still goes on to the reconnect.
            Intent intent = new Intent("com.pelrofen.camcard.ACTION_START_CHANNEL");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_CHANNELS", new String[] {
                "IM"
            });
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Non-cancelable dialog whose OK button goes to ReloginClickListener; Cancel only closes it.
     */
    public static void showKickedOff(Activity activity, BoolCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        builder.setTitle(R.string.c_im_kickoff_dialog_title);
        builder.setMessage(R.string.cc_info_1_2_kicked_off);
        builder.setCancelable(false);
        AppUtils.showDialogTwoButtons(builder,
                R.string.ok_button, new ReloginClickListener(activity,
                        callback),
                R.string.cancle_button, null);
    }
    
    /**
     * The same dialog with the other kicked-off message and ReconnectClickListener on OK.
     */
    public static void showKickedOffDialog(Activity activity, BoolCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        builder.setTitle(R.string.c_im_kickoff_dialog_title);
        builder.setMessage(R.string.cc_630_kicked_off);
        builder.setCancelable(false);
        AppUtils.showDialogTwoButtons(builder,
                R.string.ok_button, new ReconnectClickListener(activity,
                        callback),
                R.string.cancle_button, null);
    }
    
    public static void startSyncSimple(Context context) {
        // Runs without a callback and with maybeAll true.
        startSync(context, null, true);
    }
    public static void showDialog(final Activity activity, String title,
            String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // only a kick-off gets the kick-off text; other errors keep the given title and message
        boolean isKickedOff = ChatMediaUtils.isNetworkAvailable(activity) && CCIMPolicy.isKickedOut();
        
        // isKickedOff needs both a working network and CCIMPolicy reporting a kick-out. The flag
        // also goes to ClearSessionClickListener and decides whether a cancel button is added.
        if (isKickedOff) {
            builder.setTitle(R.string.c_im_kickoff_dialog_title);
            builder.setMessage(R.string.cc_630_kicked_off);
        } else {
            builder.setTitle(title);
            builder.setMessage(msg);
        }
        builder.setPositiveButton(R.string.ok_button, new ClearSessionClickListener(isKickedOff, activity));
        if (isKickedOff) {
            builder.setNegativeButton(R.string.cancle_button, null);
        }
        builder.create().show();
    }
}
