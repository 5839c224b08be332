package app.card.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Draws text line by line at fixed baselines, clipping each line to its region.
 */
public class TextDrawer {
    /**
     * 一行行高
     */
    int lineHeight;
    /**
     * 原始x坐标
     */
    int originX;
    /**
     * 原始y坐标（基线）
     */
    int originY;
    /**
     * 每行的数组列表
     */
    String[] lines;

    /**
     * 绘制用的画笔
     */
    private Paint paint;
    int maxWidth;
    float textSize;

    int alignment;

    int lineSpacing;

    private Canvas canvas = null;

    public TextDrawer(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * 设置默认用的对象。
     * 
     * @param text 文本
     * @param x 原始x坐标
     * @param y 原始y坐标
     * @param lineHeight 自动换行所需的行高
     * @param lineSpacing 行间距
     * @param alignment 绘制对齐方式
     * @param maxWidth 最大绘制宽度
     * @param maxHeight 最大绘制高度
     */
    public void setup(String text, int x, int y, int lineHeight, int lineSpacing, int alignment, int maxWidth,
            int maxHeight, Paint paint) {
        this.originX = x;
        this.originY = y;
        this.paint = paint;
        this.textSize= this.paint.getTextSize();
        this.maxWidth = maxWidth;
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        this.alignment = alignment;
        // These remove the literal text backslash-r and split on the literal two-character
        // sequence backslash-n, not on control characters.
        text = text.replace("\\r", "");
        lines = text.split("\\\\n");
    }

    public int[] drawLines() {
        int[] bounds = new int[2];
        
        for (int i = 0; i < lines.length; i++) {
          String line=lines[i];
            float[] widths = new float[line.length()];

            paint.getTextWidths(line, widths);
            float realWidth = textSize;
            // 裁剪
            {
                float clipWidth = 0;
                // When the running width first exceeds maxWidth at index c, the first c-3
                // characters (none if c < 3) are kept and "..." is added. For example, overflow at c=9 keeps 6
                // characters.
                for (int c = 0; c < widths.length; c++) {
                    clipWidth += widths[c];
                    if (clipWidth > maxWidth) {
                        line = line.substring(0, Math.max(0, c - 3)) + "...";
                        break;
                    }
                }
            }

            // 基准点
            int yOffset = originY + i * lineHeight;
            // 行间距
            yOffset = yOffset + i * lineSpacing;
            // After the loop this holds the last line's baseline. Index 0 stays 0.
            bounds[1] = yOffset;

            // clip
            canvas.save();
            // The clip runs from one line plus spacing above the baseline to 10 pixels below it.
            // Horizontally it spans maxWidth, placed to match the alignment around originX.
            switch (alignment) {
            case 0:// 靠左 Left,top.
                canvas.clipRect(originX, yOffset - lineHeight - lineSpacing, originX + maxWidth, yOffset + 10);
                break;
            case 1:// 居中 center,top +size of width/2,y+lineHeight
                canvas.clipRect(originX - maxWidth / 2, yOffset - lineHeight - lineSpacing, originX + maxWidth / 2,
                        yOffset + 10);
                break;
            case 2:// 居右 right,top
                canvas.clipRect(originX - maxWidth, yOffset - lineHeight - lineSpacing, originX, yOffset + 10);
                break;
            default:
                canvas.clipRect(originX, yOffset - lineHeight - lineSpacing, originX + maxWidth, yOffset + 10);
                break;
            }
            if (line != null && !TextUtils.isEmpty(line.trim()))
            // Draw text
            canvas.drawText(line, originX, yOffset, paint);
            canvas.restore();
            paint.setTextSize(this.textSize);
        }

        return bounds;
    }
}
