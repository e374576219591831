/*
 * Base class for chart types with shared drawing helpers: background fill, polylines clipped to
 * the canvas height, multi-line text, wrapped legends, and slice labels with leader lines that are
 * moved to avoid overlap. Subclasses supply draw, drawLegendShape and getLegendShapeWidth;
 * drawLegend calls the last two for each entry, so the legend layout depends on each subclass's
 * shape width. Wrapping in drawLegend goes through getExceed, which compares against a different
 * bound when isVertical reports a vertical XY renderer. drawLabel keeps its placed label bounds in
 * a list the caller passes in, so later labels are placed around earlier ones.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractChart implements Serializable {
   /**
    * Draws the legend marker for seriesIndex; drawLegend passes the current row position as x and
    * y.
    */
   public abstract void drawLegendShape(Canvas canvas, org.achartengine.renderer.SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint);

   // Shortens the text and appends an ellipsis until it fits into the given width
   private String getFitText(String text, float width, Paint paint) {
      String t = text;
      int len = text.length();

      int end;
      // Each failed measurement removes one more char from the original text and appends "...", so
      // the first retry keeps len - 1 chars, then len - 2 and so on.
      for(end = 0; paint.measureText(t) > width && end < len; t = text.substring(0, len - end) + "...") {
         ++end;
      }

      // Once every char has been removed, the result is "..." even if that still does not fit.
      return end == len ? "..." : t;
   }

   public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

   public abstract int getLegendShapeWidth(int seriesIndex);

   /**
    * Fills only when renderer.isApplyBackgroundColor() or customColor is true. customColor takes
    * color; otherwise renderer.getBackgroundColor() is used. The paint is left in FILL style.
    */
   protected void drawBackground(org.achartengine.renderer.DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height, Paint paint, boolean customColor, int color) {
      if (renderer.isApplyBackgroundColor() || customColor) {
         if (customColor) {
            paint.setColor(color);
         } else {
            paint.setColor(renderer.getBackgroundColor());
         }

         paint.setStyle(Paint.Style.FILL);
         canvas.drawRect((float)x, (float)y, (float)(x + width), (float)(y + height), paint);
      }
   }

   /**
    * pts holds flattened x,y pairs, and fewer than two points (4 floats) draw nothing. The array
    * length must be even, because the loop reads pts[i + 1]. Each segment goes through
    * calculateDrawPoints so its y values fall within [0, canvas height].
    */
   protected void drawPath(Canvas canvas, float[] pts, Paint paint, boolean circular) {
      Path path = new Path();
      int height = canvas.getHeight();
      int clipRight = canvas.getWidth();
      if (pts.length >= 4) {
         float[] line = calculateDrawPoints(pts[0], pts[1], pts[2], pts[3], height, clipRight);
         path.moveTo(line[0], line[1]);
         path.lineTo(line[2], line[3]);

         for(int i = 4; i < pts.length; i += 2) {
            // Skips a segment only when both of its y values lie beyond the same edge. The first
            // segment is never skipped.
            if (pts[i - 1] < 0.0F && pts[i + 1] < 0.0F || pts[i - 1] > (float)height && pts[i + 1] > (float)height) {
               continue;
            }

            line = calculateDrawPoints(pts[i - 2], pts[i - 1], pts[i], pts[i + 1], height, clipRight);
            // Without circular, every segment starts its own subpath. With circular, the segments
            // chain into one outline.
            if (!circular) {
               path.moveTo(line[0], line[1]);
            }

            path.lineTo(line[2], line[3]);
         }

         if (circular) {
            // Closes the outline back to the first point, which is not clipped.
            path.lineTo(pts[0], pts[1]);
         }

         canvas.drawPath(path, paint);
      }
   }

   // Clips the segment's end points vertically to [0, maxHeight], keeping x within [0, right]
   private static float[] calculateDrawPoints(float x0, float y0, float x1, float y1, int maxHeight, int right) {
      float tmpX = 0.0F;
      float tmpY = 0.0F;
      if (y0 > (float)maxHeight) {
         // k is the slope, and solving y = maxHeight on the line through (x0,y0) gives x =
         // (maxHeight - y0 + k*x0) / k. From (0,300) to (100,100) with maxHeight 200, k = -2 and
         // tmpX = 50, so the start becomes (50,200).
         float k = (y1 - y0) / (x1 - x0);
         tmpX = ((float)maxHeight - y0 + k * x0) / k;
         tmpY = (float)maxHeight;
         // When the crossing falls left of 0 or right of right, the point is pinned to that x, and
         // its y is taken from the line at that x: y0 + k*(x - x0).
         if (tmpX < 0.0F) {
            tmpY = y0 - k * x0;
            tmpX = 0.0F;
         } else if (tmpX > (float)right) {
            tmpX = (float)right;
            tmpY = y0 + (float)right * k - k * x0;
         }
      } else if (y0 < 0.0F) {
         // Same method for the top edge y = 0, which gives x = x0 - y0/k.
         float k = (y1 - y0) / (x1 - x0);
         tmpX = (-y0 + k * x0) / k;
         if (tmpX < 0.0F) {
            tmpY = y0 - k * x0;
            tmpX = 0.0F;
         } else if (tmpX > (float)right) {
            tmpX = (float)right;
            tmpY = y0 + (float)right * k - k * x0;
         }
      } else {
         tmpX = x0;
         tmpY = y0;
      }

      float tmpX1 = 0.0F;
      float tmpY1 = 0.0F;
      // The second end point uses the same formulas, still anchored at (x0,y0).
      if (y1 > (float)maxHeight) {
         float k = (y1 - y0) / (x1 - x0);
         tmpX1 = ((float)maxHeight - y0 + k * x0) / k;
         tmpY1 = (float)maxHeight;
         if (tmpX1 < 0.0F) {
            tmpX1 = 0.0F;
            tmpY1 = y0 - k * x0;
         } else if (tmpX1 > (float)right) {
            tmpX1 = (float)right;
            tmpY1 = y0 + (float)right * k - k * x0;
         }
      } else if (y1 < 0.0F) {
         float k = (y1 - y0) / (x1 - x0);
         tmpX1 = (-y0 + k * x0) / k;
         if (tmpX1 < 0.0F) {
            tmpX1 = 0.0F;
            tmpY1 = y0 - k * x0;
         } else if (tmpX1 > (float)right) {
            tmpX1 = (float)right;
            tmpY1 = y0 + (float)right * k - k * x0;
         }
      } else {
         tmpX1 = x1;
         tmpY1 = y1;
      }

      return new float[]{tmpX, tmpY, tmpX1, tmpY1};
   }

   /**
    * Returns the height the legend needs: getLegendTextSize() plus 32 plus getLegendTextSize() for
    * each wrapped row. With getLegendTextSize() = 12 and two rows that is 12 + 44 = 56. When
    * calculate is true, it only measures and does not draw.
    */
   protected int drawLegend(Canvas canvas, org.achartengine.renderer.DefaultRenderer renderer, String[] titles, int left, int right, int y, int width, int height, int legendSize, Paint paint, boolean calculate) {
      float legendHeight = 32.0F;
      if (renderer.isShowLegend()) {
         float currentX = (float)left;
         // The first row's baseline sits 32 px below the top of the legend band, y + height -
         // legendSize.
         float currentY = (float)(y + height - legendSize) + 32.0F;
         paint.setTextAlign(Paint.Align.LEFT);
         paint.setTextSize(renderer.getLegendTextSize());
         // Draws only as many entries as there are both titles and series renderers.
         int count = Math.min(titles.length, renderer.getSeriesRendererCount());

         for(int i = 0; i < count; ++i) {
            float shapeWidth = (float)this.getLegendShapeWidth(i);
            String text = titles[i];
            // Series colors are used only when the title count equals getSeriesRendererCount();
            // otherwise every entry is light gray.
            if (titles.length == renderer.getSeriesRendererCount()) {
               paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            } else {
               paint.setColor(Color.LTGRAY);
            }

            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            float sum = 0.0F;
            for (float w : widths) {
               sum += w;
            }

            // An entry's width is a 10 px gap plus the shape width plus the summed char widths: a
            // 12 px shape and 40 px of text give 62.
            float extraSize = 10.0F + shapeWidth + sum;
            float nextX = currentX + extraSize;
            // Continue on a new legend line when the entry does not fit
            if (i > 0 && this.getExceed(nextX, renderer, right, width)) {
               currentX = (float)left;
               currentY += renderer.getLegendTextSize();
               legendHeight += renderer.getLegendTextSize();
               nextX = currentX + extraSize;
            }

            // An entry that still does not fit after wrapping is cut with breakText to the chars
            // that fit in the space left, and "..." is appended.
            if (this.getExceed(nextX, renderer, right, width)) {
               float availableSize = (float)right - currentX - shapeWidth - 10.0F;
               if (this.isVertical(renderer)) {
                  availableSize = (float)width - currentX - shapeWidth - 10.0F;
               }

               int nbChars = paint.breakText(text, true, availableSize, widths);
               text = text.substring(0, nbChars) + "...";
            }

            // With calculate set, nothing is drawn, but rows still wrap the same way, so the
            // returned height matches a real draw.
            if (!calculate) {
               this.drawLegendShape(canvas, renderer.getSeriesRendererAt(i), currentX, currentY, i, paint);
               this.drawString(canvas, text, currentX + shapeWidth + 5.0F, currentY + 5.0F, paint);
            }

            currentX += extraSize;
         }
      }

      return Math.round(renderer.getLegendTextSize() + legendHeight);
   }

   /**
    * Uses getLegendHeight() when non-zero. When isShowLegend() is set and getLegendHeight() is 0,
    * the full width is used. When isShowLegend() is off and isShowLabels() is on, 4/3 of
    * getLabelsTextSize() plus scale is used, so getLabelsTextSize() = 15 and scale 0 give 20.
    */
   protected int getLegendSize(org.achartengine.renderer.DefaultRenderer renderer, int width, float scale) {
      int legendSize = renderer.getLegendHeight();
      if (renderer.isShowLegend() && legendSize == 0) {
         legendSize = width;
      }

      if (!renderer.isShowLegend() && renderer.isShowLabels()) {
         legendSize = (int)(4.0F * renderer.getLabelsTextSize() / 3.0F + scale);
      }

      return legendSize;
   }

   /**
    * Splits on "\n" and draws each line below the previous one, spaced by the measured bound
    * height plus 5. Bounds 12 and 10 px tall put the second line at y + 17 and the third at y +
    * 32.
    */
   protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
      String[] lines = text.split("\n");
      Rect bound = new Rect();
      int newY = 0;

      for(int i = 0; i < lines.length; ++i) {
         canvas.drawText(lines[i], x, newY + y, paint);
         paint.getTextBounds(lines[i], 0, lines[i].length(), bound);
         newY = newY + bound.height() + 5;
      }

   }

   /**
    * Without an override, no hit-testing takes place and the result is always null.
    */
   public org.achartengine.model.SeriesSelection getSeriesAndPointForScreenCoordinate(org.achartengine.model.Point screenPoints) {
      return null;
   }

   /**
    * The label direction is the slice midpoint, currentAngle + angle / 2, converted with 90 -
    * angle so that x = cx + r*cos(mid) and y = cy + r*sin(mid). The point (x1,y1) sits at radius
    * and (x2,y2) at radius1, and the leader line bends at (x2, lineY) before running horizontally
    * by the margin.
    */
   protected void drawLabel(Canvas canvas, String text, org.achartengine.renderer.DefaultRenderer seriesRenderer, List rectangleLabels, int centerX, int centerY, float radius, float radius1, float currentAngle, float angle, int left, int right, int color, Paint paint) {
      if (seriesRenderer.isShowLabels()) {
         paint.setColor(color);
         double rAngle = Math.toRadians((double)(90.0F - (angle / 2.0F + currentAngle)));
         double sinValue = Math.sin(rAngle);
         double cosValue = Math.cos(rAngle);
         int x1 = Math.round((float)centerX + (float)(radius * sinValue));
         int y1 = Math.round((float)centerY + (float)(radius * cosValue));
         int x2 = Math.round((float)centerX + (float)(radius1 * sinValue));
         int y2 = Math.round((float)centerY + (float)(radius1 * cosValue));
         float extraPoint = seriesRenderer.getLabelsTextSize();
         // The margin is half the label text size but at least 10: a size of 30 gives 15, and a
         // size of 12 gives 10.
         float extraPointMargin = Math.max(extraPoint / 2.0F, 10.0F);
         paint.setTextAlign(Paint.Align.LEFT);
         // When (x2,y2) lies left of (x1,y1), the margin turns negative and the text is
         // right-aligned, so the label grows toward left.
         if (x1 > x2) {
            extraPointMargin = -extraPointMargin;
            paint.setTextAlign(Paint.Align.RIGHT);
         }

         // This is the room left between the text anchor and left or right. For example, x2 = 100
         // with a margin of -10 and left = 20 leaves 70 px.
         float widthRemaining = x1 > x2 ? (float)((float)x2 + extraPointMargin - (float)left) : (float)right - ((float)x2 + extraPointMargin);
         text = this.getFitText(text, widthRemaining, paint);
         float textWidth = paint.measureText(text);
         float y = (float)y2;
         float x = (float)x2 + extraPointMargin;

         // Move the label down until it no longer overlaps an already placed one
         boolean intersects;
         // After each downward move the scan starts over, because the new position may overlap a
         // rectangle already checked; the loop ends when no rectangle overlaps.
         do {
            intersects = false;
            int size = rectangleLabels.size();
            for (int i = 0; i < size && !intersects; ++i) {
               RectF rect = (RectF)rectangleLabels.get(i);
               if (rect.intersects(x, y, x + textWidth, y + extraPoint)) {
                  y = Math.max(y, rect.bottom);
                  intersects = true;
               }
            }
         } while (intersects);

         // The horizontal part of the leader line sits half a text size above the baseline.
         int lineY = (int)(y - extraPoint / 2.0F);
         canvas.drawLine((float)x1, (float)y1, (float)x2, (float)lineY, paint);
         canvas.drawLine((float)x2, (float)lineY, (float)x2 + extraPointMargin, (float)lineY, paint);
         canvas.drawText(text, x, y, paint);
         // Records this label's rectangle so later calls that pass the same list place their
         // labels around it; the list must hold only RectF, because entries are cast.
         rectangleLabels.add(new RectF(x, y, x + textWidth, y + extraPoint));
      }

   }

   /**
    * True only for an XYMultipleSeriesRenderer whose orientation is VERTICAL; any other renderer
    * counts as horizontal.
    */
   public boolean isVertical(org.achartengine.renderer.DefaultRenderer renderer) {
      return renderer instanceof org.achartengine.renderer.XYMultipleSeriesRenderer && ((org.achartengine.renderer.XYMultipleSeriesRenderer)renderer).getOrientation() == org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation.VERTICAL;
   }

   /**
    * Compares against right, or against the last argument when isVertical(renderer) holds. The
    * legend passes width as that argument.
    */
   protected boolean getExceed(float x, org.achartengine.renderer.DefaultRenderer renderer, int right, int height) {
      boolean outside = x > (float)right;
      if (this.isVertical(renderer)) {
         outside = x > (float)height;
      }

      return outside;
   }

   /**
    * Treats NaN, either infinity, and exactly Double.MAX_VALUE as a missing value.
    */
   public boolean isNullValue(double value) {
      return Double.isNaN(value) || Double.isInfinite(value) || value == Double.MAX_VALUE;
   }
}
