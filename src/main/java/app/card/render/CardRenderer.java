/*
 * Loads business-card templates (parsed XML plus background images) from a directory tree and/or a
 * zip stream into one static list, then paints a vCard entry onto a new bitmap using one of them.
 * Rendering draws the scaled background, then walks the template's regions in order: each region
 * gathers field values from VCardFieldExtractor, joins them or lays them out in two columns, and
 * hands the text to TextDrawer. Regions can be placed below an earlier region through a per-render
 * map of last baselines, so region order matters. loadTemplates must run before renderDefault or
 * renderByName; the list is shared by every caller, and only loading is synchronized.
 */
package app.card.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.template.Template;
import app.template.TemplateItem;
import app.template.TemplateRegion;

import app.vcard.VCardFieldExtractor;

import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.vcard.VCardEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * 名片渲染类
 * 从模板文件解析，读取名片模板数据。
 * 根据vCard数据，绘制渲染名片预览图像
 */
public class CardRenderer {
    /*
     * 从外部存储加载模板 文件夹下的内部数据。
     */
    private static List<Template> templates = new ArrayList<Template>();
    /**
     * Set by the first loadTemplates call. Together with a non-empty list, it makes later calls
     * return the cached count. If the first load found nothing, the next call loads again and
     * appends.
     */
    static boolean loaded;

    /**
     * Returns the total template count; either source may be null and is then skipped. Path
     * templates are appended before zip templates, so renderDefault uses a path template when both
     * sources yield some.
     */
    synchronized public static int loadTemplates(String path, InputStream zipstream) {
        if (loaded && templates.size() >= 1) {
            return templates.size();
        } else {
            if (path != null) {
                loadFromPath(path);
            }
            if (zipstream != null) {
                loadFromZip(zipstream);
            }
            loaded = true;
            return templates.size();
        }
        
    }
    
    /**
     * Recursive: for a directory, each child is visited; for an existing .xml file, a Template is
     * parsed and given a background image. Any exception is printed and only that template is
     * skipped, so templates added earlier stay in the list.
     */
    private static void loadFromPath(String path) {
        File templateFile = new File(path);
        // Images are matched only among files in the XML's own folder, not in its subfolders.
        File[] pics = templateFile.getParentFile().listFiles();
        InputStream ins = null;
        try {
            if (templateFile.isDirectory()) {
                for (File sub : templateFile.listFiles()) {
                    loadFromPath(sub.getPath());
                }
                return;
            }
            if (!templateFile.exists() || !templateFile.getName().endsWith(".xml")) {
                return;
            }
            ins = new FileInputStream(templateFile);
            Template temp = DownloadUtil.parseXml(ins);
            // Each sibling file is opened and closed in turn. Only the file whose name exactly
            // equals getImage() (case-sensitive) becomes the preview.
            for (File pic : pics) {//解析内部图片
                if (pic.isDirectory()) {
                    continue;
                }
                FileInputStream picIns = new FileInputStream(pic);
                try {
                    if (pic.getName().equals(temp.getImage())) {//背景图
                        Bitmap preview = BitmapFactory.decodeStream(picIns);
                        temp.setPreview(preview);
                    } else if (pic.getName().equals(temp.getThumbnail())) {//缩略图
                        BitmapFactory.decodeStream(picIns);
                    }
                } finally {
                    picIns.close();
                }
            }
            
            // Reached only if parsing and the image pass both finished without an exception.
            templates.add(temp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the archive in one pass: XML entries become templates, and every other file entry is
     * decoded as a bitmap keyed by its full entry name, including any folder prefix.
     */
    private static void loadFromZip(InputStream zipStream) {
        ZipInputStream zis = new ZipInputStream(zipStream);
        Map<String, Bitmap> pic=new HashMap<String, Bitmap>();
        try {
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String name=ze.getName();

                if (ze.isDirectory()) {
                    // 目录本身没有数据，跳过
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int count;
                    byte[] buffer = new byte[1024];
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // archive, so each entry is buffered whole in memory in 1024-byte chunks.
                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    byte[] datas = baos.toByteArray();
                    if (name.endsWith(".xml")) {
                        Template template=DownloadUtil.parseXml(new ByteArrayInputStream(datas));
                        templates.add(template);
                    }else{
                        // decodeByteArray returns null for data it cannot decode, so such entries
                        // map to null and never set a preview.
                        pic.put(name,  BitmapFactory.decodeByteArray(datas, 0, datas.length));
                    }
                }
            }
            // Matching runs after all entries are read, so an XML may come before or after its
            // images. It covers the whole list, so path templates also get a preview when an entry
            // name equals their image. An exception while reading skips this loop entirely.
            for(Template template:templates){
                Bitmap preview=pic.get(template.getImage());
                Bitmap thumbnil=pic.get(template.getThumbnail());
                if(preview!=null)template.setPreview(preview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Precondition: at least one template is loaded; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public static Bitmap renderDefault(VCardEntry card) {
        return renderTemplate(card, templates.get(0));
    }

    /**
     * Returns the live shared list, so changes made through it affect later renders.
     */
    public static List<Template> getTemplates() {
        return templates;
    }


    public static Bitmap renderTemplate(VCardEntry card, Template template) {
        Bitmap returnValue = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap preview=template.getPreview();
        //第一步对预览图像进行缩放，进行适配
        if(preview!=null&&(preview.getWidth()!=template.getWidth()||preview.getHeight()!=template.getHeight())){
            Matrix mt = new Matrix();
            // The axes scale independently so the preview fills the card exactly. For example, a
            // 500x300 preview on a 1000x450 template scales by 2.0 and 1.5, changing the aspect
            // ratio. The stored preview is left as is, and a scaled copy is drawn.
            mt.postScale((float)(template.getWidth()/(double)preview.getWidth()),(float)(template.getHeight()/(double)preview.getHeight()));
            preview = Bitmap.createBitmap(preview,0,0,preview.getWidth(),preview.getHeight(),mt,true);
        }
        
        Canvas canvas = new Canvas(returnValue);
        // One Paint serves every region: typeface, color, size and alignment are reset per region,
        // while stroke width and anti-alias keep these values.
        Paint pt = new Paint();
        pt.setColor(Color.BLACK);
        pt.setStrokeWidth(4);
        pt.setTextSize(24);
        pt.setAntiAlias(true);

        if (preview != null) {
            canvas.drawBitmap(preview, 0, 0, pt);
        } else//Default background color.
        {
            canvas.drawColor(0xffeeeeee);
        }
        // Maps region id to a Point whose y is the last baseline drawn for that region; TextDrawer
        // leaves x at 0. Entries appear in region order.
        Map<String, Point> yMap=new HashMap<String, Point>();//纵向记录，若比前一个TextRegion的结束还要靠上，则使用前一个TextRegion结束为基准点。
        VCardFieldExtractor vcardField=VCardFieldExtractor.getInstance(card);
        StringBuilder sb=new StringBuilder();
        // Reused for all regions; setup must precede each drawLines call.
        TextDrawer tdw=new TextDrawer(canvas);

        for (TemplateRegion region : template.getRegions()) {
            int width = region.getWidth();// 可用绘制宽度，绝对高度使用。
            int height = region.getHeight();// 传给TextDrawer的最大绘制高度
            int linespace = region.getLineSpace();
            int fontSize = region.getFontSize();
            String fontStyle;
            // Matching ignores case; a null or unrecognized style falls back to normal.
            if ("normal".equalsIgnoreCase(fontStyle = region.getFontStyle())) {
                pt.setTypeface(Typeface.create(region.getFont(), Typeface.NORMAL));
            } else if ("bold".equalsIgnoreCase(fontStyle)) {
                pt.setTypeface(Typeface.create(region.getFont(), Typeface.BOLD));
            } else if ("italic".equalsIgnoreCase(fontStyle)) {
                pt.setTypeface(Typeface.create(region.getFont(), Typeface.ITALIC));
            } else if ("bold_italic".equalsIgnoreCase(fontStyle)) {
                pt.setTypeface(Typeface.create(region.getFont(), Typeface.BOLD_ITALIC));
            } else {
                pt.setTypeface(Typeface.create(region.getFont(), Typeface.NORMAL));
            }
            // Color.parseColor throws IllegalArgumentException for an unrecognized color string;
            // trim tolerates surrounding spaces.
            pt.setColor(Color.parseColor(region.getColor().trim()));
            pt.setTextSize(fontSize);
            Paint.FontMetrics fm = pt.getFontMetrics();
            // FontMetrics.top is negative, so this spans from the highest glyph to the descent.
            // For example, top -25.3 and descent 6.1 give ceil(31.4) = 32.
            int lineHeight =(int)Math.ceil(fm.descent-fm.top);
            
            String absoluteRegion=region.getAbsoluteHeightRegion();
            int afterHeight=region.getAbsoluteHeight();
            int startX = region.getX();
            int finalY = region.getY();
            // An anchored region starts below its anchor's last baseline if the anchor already has
            // a yMap entry; otherwise it uses the anchor region's template Y.
            if(absoluteRegion!=null){
                Point p=yMap.get(absoluteRegion);
                if(p==null){//基准区域是根区域
                    finalY=template.getRegion(absoluteRegion).getY();
                }else{
                    // Example: anchor baseline 200, afterHeight 10, lineHeight 32 gives a first
                    // baseline of 242.
                    finalY=(int)p.y+afterHeight+lineHeight;
                }
            }

            int alignment = region.getAlignment();
            // TextDrawer clips around originX as the left edge, center or right edge for
            // alignments 0, 1 and 2, so startX is shifted to keep the clip on [x, x+width]. For
            // example, x 100 and width 300 centered give 250.
            switch (alignment) {
                case 0:// 靠左 Left,top.
                    pt.setTextAlign(Paint.Align.LEFT);
                    break;
                case 1:// 居中 center,top +size of width/2,y+lineHeight
                    pt.setTextAlign(Paint.Align.CENTER);
                    startX += width / 2;
                    break;
                case 2:// 居右 right,top
                    pt.setTextAlign(Paint.Align.RIGHT);
                    startX += width;
                    break;
                default:// 默认为left
                    pt.setTextAlign(Paint.Align.LEFT);
                    break;
            }
            String separator = region.getSeparator();
            List<TemplateItem> regionItems = region.getItems();
            int regionItemSize = regionItems.size();
            Map<String,String> itemValue=new HashMap<String,String>();
            for (int i = 0; i < regionItemSize; i++) {
                TemplateItem item = regionItems.get(i);
                String itemType = item.getType();
                String prefix = item.getPrefix();

                // Values are keyed by type, so a type listed twice in one region keeps its last
                // occurrence's value, drawn at both places.
                String value = vcardField.getValue(itemType);// 读取字段
                // Null or blank values are stored as null so both drawing branches skip them. The
                // prefix is added only to non-blank values, which stay untrimmed.
                if (TextUtils.isEmpty(value == null ? value : value.trim())) {
                    itemValue.put(itemType,null);
                    continue;
                }
                if(TextUtils.isEmpty(prefix)){
                    itemValue.put(itemType,value);
                }else{
                    itemValue.put(itemType,prefix+value);
                }
            }
            
            //先绘制
            boolean needDestroy=false;
            // The separator must be non-null. AUTO draws each non-empty value separately in two
            // half-width columns.
            if(separator.equals("AUTO")){//自动换行
                List<String> skipItems=new ArrayList<String>();
                for (int i = 0; i < regionItemSize; i++) {
                    TemplateItem item = regionItems.get(i);
                    String itemType = item.getType();
                    String value=(itemValue.get(itemType));
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }else{
                        skipItems.add(value.trim());
                    }
                }
                
                // With no values, nothing is drawn, needDestroy stays false and the region gets no
                // entry, so dependents use its template Y.
                if(skipItems.size() > 0){
                    int[] allLines=null;
                    for(int i=0;i<skipItems.size();i++){//设置各个列的绘制范围，起点，startx和y，每行的lineHeight相同
                        String value=skipItems.get(i);
                        // Column is i%2 and row is i/2. For example, with width 300, item 1 starts
                        // 151 px right of item 0, and item 2 starts one lineHeight below item 0.
                        tdw.setup(value,startX+i%2*(width/2+1),finalY+lineHeight*(i/2),lineHeight,linespace,alignment, width/2, height, pt);
                        //绘制并且得到最后一行的基线坐标
                        allLines=tdw.drawLines();
                    }

                    // Holds only the last drawn item's bounds, so anchors follow that item's
                    // baseline.
                    if (allLines != null) {
                        yMap.put(region.getId(), new Point(allLines[0], allLines[1]));
                    } else {
                        needDestroy=true;
                    }
                }
            }else{
                //先组合，在绘制
                boolean legal=false;
                
                for (int i = 0; i < regionItemSize; i++) {
                    TemplateItem item = regionItems.get(i);
                    String itemType = item.getType();
                    String value=itemValue.get(itemType);
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }else{
                        // Newlines are also collapsed into spaces. Multi-line output comes from
                        // literal two-character backslash-n sequences, which TextDrawer splits on
                        // and this replacement leaves intact.
                        String out=value.replaceAll("(\\s+)", " ");//合并连续空白为一个空格
                        out=out.trim().length()<1?"":out;
                        if(!TextUtils.isEmpty(out)){
                            // The separator goes only between two appended values. For example,
                            // "Tel 1", blank and "Fax 2" with " | " give "Tel 1 | Fax 2".
                            if(i>0&&legal){
                                sb.append(separator);
                            }
                            sb.append(out);
                            legal=true;
                        }
                    }
                }
                String needDraw=sb.toString().trim();
                if (!TextUtils.isEmpty(needDraw)) {
                    tdw.setup(needDraw,startX, finalY,lineHeight,linespace,alignment, width, height, pt);
                    //绘制并且得到最后一行的基线坐标
                    int[] ys=tdw.drawLines();
                    // The y value is the last line's baseline: finalY +
                    // (n-1)*(lineHeight+linespace) for n lines.
                    yMap.put(region.getId(), new Point(ys[0], ys[1]));
                    // The builder is shared across regions, so it must be emptied before the next
                    // region.
                    sb.delete(0, sb.length());
                } else {
                    needDestroy=true;
                }
            }
            
            //若绘制结果为空，则比较需要写入的地图。
            if(needDestroy){
                //若其锚点有上一个记录，则将锚点结束作为其结束。否则以当前的计算。
                absoluteRegion=region.getAbsoluteHeightRegion();
                // Walks up the anchor chain to the first region that has an entry and copies that
                // entry, so dependents stack as if this empty region took no space.
                while(absoluteRegion!=null){
                    if(yMap.containsKey(absoluteRegion)){
                        yMap.put(region.getId(), yMap.get(absoluteRegion));
                        break;
                    }else{
                        absoluteRegion=template.getRegion(absoluteRegion).getAbsoluteHeightRegion();
                    }
                }
                if(!yMap.containsKey(region.getId())){
                    // Fallback example: y 300 and lineHeight 32 store 251; a dependent with
                    // afterHeight 10 and the same lineHeight then starts at 251+10+32 = 293.
                    yMap.put(region.getId(), new Point(region.getX(), region.getY()-lineHeight-17));
                }
            }
        }


        return returnValue;
    }

    /**
     * Renders every template whose id matches and returns the last match's bitmap, or null if none
     * match. The name must be non-null.
     */
    public static Bitmap renderByName(VCardEntry card, String string) {
        Bitmap bitmap = null;
        if (templates != null && templates.size() > 0) {
            for (Template temp : templates) {
                if (string.equals(temp.getId())) {
                    bitmap = renderTemplate(card, temp);
                }
            }
        }
        return bitmap;
    }
}
