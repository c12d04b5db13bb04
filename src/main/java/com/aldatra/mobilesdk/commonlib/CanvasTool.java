package com.aldatra.mobilesdk.commonlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Canvas助手工具类
 */
public class CanvasTool{

    /**
     * 绘制指定drawable
     *
     * @param canvas		canvas对象
     * @param paint			画笔
     * @param drawable		drawable对象
     * @param width			宽
     * @param height		高
     * @param x				x坐标
     * @param y				y坐标
     */
    public static void drawImage(Canvas canvas, Paint paint, Drawable drawable, int width, int height, int x, int y){
        //获取目的地bitmap
        Bitmap bitmap = ImageTool.drawable2Bitmap(drawable);

        //目的地定位,大小.
        Rect rect = new Rect();
        // The destination spans width by height from (x, y). For example, x=10, y=20, width=100,
        // height=50 gives (10,20)-(110,70).
        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;

        //将bitmap绘制在目的地上
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

}
