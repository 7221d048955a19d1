/*
 * A view that draws either a line or a two-line text label, chosen by mode. Mode 0 turns two
 * screen points into local coordinates with a 10 dp margin and draws a 3 dp black line. Mode 1
 * sizes text from the screen area and sizeLevel and draws two centered lines, the second smaller.
 * setLinePoints and setLabelWidth update the geometry after construction; other modes draw
 * nothing.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class ShapeLabelView extends LinearLayout {
   private String firstText;
   private Paint paint;
   private String secondText;
   private Paint secondPaint;
   private float startX;
   private float startY;
   private float textX;
   private float firstTextY;
   private float secondTextY;
   private float endY;
   private float endX;
   private int mode;

   public ShapeLabelView(Context context, float fromX, float fromY, float toX, float toY, int mode, int sizeLevel, String firstText, String secondText) {
      super(context);
      this.firstText = firstText;
      this.secondText = secondText;
      this.mode = mode;
      // LinearLayout skips onDraw by default, so without this nothing would be painted.
      this.setWillNotDraw(false);
      if(mode == 0) {
         float density = context.getResources().getDisplayMetrics().density;
         // The smaller coordinate sits 10 dp in and the other keeps its distance, so direction is
         // kept: density 2, from (100,50) to (300,20) gives a line from (20,50) to (220,20).
         if(fromX < toX) {
            this.startX = density * 10.0F;
            this.endX = toX - fromX + this.startX;
         } else {
            this.endX = density * 10.0F;
            this.startX = fromX - toX + this.endX;
         }

         if(fromY < toY) {
            this.startY = 10.0F * density;
            this.endY = toY - fromY + this.startY;
         } else {
            this.endY = 10.0F * density;
            this.startY = fromY - toY + this.endY;
         }

         this.paint = new Paint();
         this.paint.setAntiAlias(true);
         this.paint.setStyle(Paint.Style.FILL);
         this.paint.setColor(Color.BLACK);
         this.paint.setStrokeWidth(density * 3.0F);
      } else if(mode == 1) {
         DisplayMetrics metrics = context.getResources().getDisplayMetrics();
         // text size follows the screen diagonal; larger levels give larger text
         float scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 200.0F;
         if(sizeLevel == 2) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 170.0F;
         } else if(sizeLevel == 3) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 140.0F;
         } else if(sizeLevel == 4) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 110.0F;
         } else if(sizeLevel == 5) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 90.0F;
         } else if(sizeLevel == 6) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 70.0F;
         } else if(sizeLevel == 7) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 60.0F;
         } else if(sizeLevel == 8) {
            scale = (float)Math.sqrt((double)(metrics.widthPixels * metrics.heightPixels)) / 50.0F;
         }

         this.paint = new Paint();
         this.paint.setAntiAlias(true);
         this.paint.setStyle(Paint.Style.FILL);
         this.paint.setColor(Color.BLACK);
         this.paint.setTextAlign(Paint.Align.CENTER);
         float textSize = scale * 2.0F;
         this.paint.setTextSize(textSize);
         // Baseline: text size plus half of descent plus ascent (ascent is negative, so this
         // shrinks it), truncated to int, then 10 dp of top margin.
         this.firstTextY = (float)((int)((double)(this.paint.getTextSize() + (this.paint.descent() + this.paint.ascent()) / 2.0F))) + metrics.density * 10.0F;
         this.secondPaint = new Paint();
         this.secondPaint.setAntiAlias(true);
         this.secondPaint.setStyle(Paint.Style.FILL);
         this.secondPaint.setColor(Color.BLACK);
         this.secondPaint.setTextAlign(Paint.Align.CENTER);
         this.secondPaint.setTextSize(textSize * 0.65F);
         double secondHeight = this.secondPaint.getTextSize() + (this.secondPaint.descent() + this.secondPaint.ascent()) / 2.0F;
         // The second line sits 10 dp below the first baseline plus its own height, computed the
         // same way at 0.65 of the size.
         this.secondTextY = this.firstTextY + metrics.density * 10.0F + (float)((int)secondHeight);
         // In mode 1 toX acts as the label width: text is centered at half of it plus 2 px.
         this.textX = toX / 2.0F + 2.0F;
      }
   }

   public void setLabelWidth(float width) {
      this.textX = width / 2.0F + 2.0F;
   }

   /**
    * Repeats the constructor's mode 0 coordinate mapping; it changes only the line ends, not the
    * paint.
    */
   public void setLinePoints(Context context, float fromX, float fromY, float toX, float toY) {
      float density = context.getResources().getDisplayMetrics().density;
      if(fromX < toX) {
         this.startX = density * 10.0F;
         this.endX = toX - fromX + density * 10.0F;
      } else {
         this.endX = density * 10.0F;
         this.startX = fromX - toX + density * 10.0F;
      }

      if(fromY < toY) {
         this.startY = density * 10.0F;
         this.endY = toY - fromY + density * 10.0F;
      } else {
         this.endY = density * 10.0F;
         this.startY = fromY - toY + density * 10.0F;
      }

   }

   @Override
   protected void onDraw(Canvas canvas) {
      int currentMode = this.mode;
      if(currentMode == 0) {
         canvas.drawLine(this.startX, this.startY, this.endX, this.endY, this.paint);
      } else if(currentMode == 1) {
         canvas.drawText(this.firstText, this.textX, this.firstTextY, this.paint);
         canvas.drawText(this.secondText, this.textX, this.secondTextY, this.secondPaint);
      }

   }
}
