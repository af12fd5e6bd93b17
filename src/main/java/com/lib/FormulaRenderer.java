/*
 * Lays out and draws a marked-up string on an Android Canvas, wrapping it to a width and drawing
 * inline items such as icons, key buttons, embedded expression boxes and small vector symbols.
 * Text is split into plain runs and tags written between '<' and '>'. A tag either changes the
 * current style (font, size, baseline shift, padding, colours) or stands for an item to measure
 * and draw. layout() must run before draw(): layoutText and measureTagOrText walk the string, fill
 * lines with one TouchState per line and set maxLineWidth and totalHeight, and draw() then replays
 * those records through drawTextRuns. Both passes share the paint, font fields, cursor and
 * line-metric fields, and helpers that recurse save and restore them; the bitmap and element
 * caches are static and shared by every instance.
 */
package com.lib;

import android.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every layout and draw call rewrites the same cursor, font and metric fields of the instance, so
 * calls on one instance must not overlap.
 */
public final class FormulaRenderer {
   /**
    * Passed to ExpressionConverter.toDisplayUnitsFromIndex to scale disp boxes, so their size does
    * not follow the current tag text size the way expr boxes do.
    */
   private static final int TEXT_APPEARANCE_MEDIUM = android.R.attr.textAppearanceMedium;
   public static final String DEFAULT_SANS = "sans-serif";
   public static final String SANS_SERIF = "sans-serif";
   public static final String SANS_SERIF_CONDENSED = "sans-serif-condensed";
   private static final String EMPTY_STRING_A = "";
   private static final String EMPTY_STRING_B = "";
   private static final String EMPTY_STRING_C = "";
   private static final String EMPTY_STRING_D = "";
   private static final String EMPTY_STRING_E = "";
   public static final String EMPTY_STRING_F = "";
   private static final String EMPTY_STRING_G = "";
   private static final String EMPTY_STRING_H = "";
   private static final String EMPTY_STRING_I = "";
   private static final String EMPTY_STRING_J = "";
   private static final String EMPTY_STRING_K = "";
   private static final String EMPTY_STRING_L = "";
   private static final String EMPTY_STRING_M = "";
   private static final String EMPTY_STRING_N = "";
   private static final String EMPTY_STRING_O = "";
   private static final float ICON_SCALE = 1.4F;
   private static final float ROOT_HEIGHT_SCALE = 0.9F;
   private static final float STROKE_FACTOR = 0.3F;
   private static final float STROKE_FACTOR_B = 0.3F;
   private static final float TITLE_SCALE = 0.7125F;
   /**
    * Static map from drawable name to decoded Bitmap, created on first use in loadBitmap;
    * clearCache does not touch it.
    */
   private static Map bitmapCache;
   /**
    * Static map from a whole tag value ("BASE,text") to its DisplayElement. buildExpressionBox and
    * buildCachedExpression share it, so whichever builds a key first fixes that entry and its
    * scale for later lookups.
    */
   private static Map boxCache;
   private static final String EXPR_TAG = "expr";
   private static final String DISP_TAG = "disp";
   private static final String KEY_TAG = "key";
   private static final String POLAR_TAG = "polar";
   private static final String ICON_TAG = "icon";
   private static final String OVER_TAG = "over";
   private static final String TAB_TAG = "tab";
   private static final float SCALE_HALF_A = 0.5F;
   private static final float SCALE_TWO_A = 2.0F;
   private static final float SCALE_HALF_B = 0.5F;
   private static final float SCALE_HALF_C = 0.5F;
   private static final float SCALE_TWO_B = 2.0F;
   private static final float SCALE_THREE = 3.0F;
   private static final float SCALE_FOUR_A = 4.0F;
   private static final float SCALE_FOUR_B = 4.0F;
   private static final float SCALE_FOUR_POINT_FIVE = 4.5F;
   private static final float SCALE_FIVE_A = 5.0F;
   private static final float SCALE_FIVE_B = 5.0F;
   private static final float SCALE_SEVEN = 7.0F;
   private static final float SCALE_EIGHT_A = 0.8F;
   private static final float SCALE_EIGHT_B = 0.8F;
   private static final float SCALE_TEN = 10.0F;
   private static final float SCALE_TWO_C = 2.0F;
   private static final float ZERO_SCALE = 0.0F;
   private static final float UNIT_SCALE_A = 1.0F;
   private static final float UNIT_SCALE_B = 1.0F;
   /**
    * -1 means no wrapping; fitsWidth, measureTagOrText and the background width in draw all test
    * for it.
    */
   private int maxWidth;
   /**
    * Width of one space in the current paint, recomputed by applyTypeface; most symbol sizes are
    * multiples of it.
    */
   private float spaceWidth;
   /**
    * Set by a style tag and converted from dp to px; left and right reduce the available width,
    * and all four sides are added to the totals in layout.
    */
   private RectF padding;
   private Float topPadding;
   private Float bottomPadding;
   private Integer backgroundColor;
   /**
    * Glyph drawn at the start of the first line; keyWidth reserves 1.7 times its width before each
    * line's content.
    */
   private Character keyChar;
   private float keyWidth;
   private String expression;
   private String defaultFont;
   /**
    * 0 selects the default ExpressionParser; any other value is passed to the parser constructor.
    */
   private char separatorChar;
   private float textSize;
   private String fontFamily;
   private int fontStyle;
   /**
    * textSize is derived from this by a tag's size factor, so size tags are relative to it, not to
    * each other.
    */
   private float baseTextSize;
   private String condensedFont;
   private String serifFont;
   /**
    * OR'd into every tag's style flags, so a base bold or italic survives style tags.
    */
   private int styleFlags;
   /**
    * Optional fill drawn behind each text run; when null, no highlight rectangles are drawn.
    */
   private Paint textPaint;
   /**
    * ascent and descent are positive distances for the current line; lineTop is the line's
    * baseline y and grows when extendLineHeight meets taller content.
    */
   private float ascent;
   private float descent;
   private float lineTop;
   private float lineWidth;
   private float originX;
   /**
    * Baseline actually used for drawing; equals lineTop unless a tag's ascent scale shifted it up
    * or down.
    */
   private float baselineY;
   /**
    * Drawing pen x; lineWidth plays the same role during layout.
    */
   private float cursorX;
   private ColorFilter colorFilter;
   private Typeface typeface;
   private boolean upperCase;
   private Paint paint;
   /**
    * One TouchState per laid-out line: ascent in start, descent in extent, baseline in end, width
    * in offset and the expression index where the line stops in index.
    */
   private List lines;
   private float maxLineWidth;
   private float totalHeight;
   private Canvas canvas;
   /**
    * Static and built once, so the colour read from the fallback renderer on first use is kept for
    * every later instance.
    */
   private static Paint tabPaint;

   /**
    * Only expression elements are dropped; they are rebuilt and rescaled the next time an expr or
    * disp tag is measured.
    */
   public static void clearCache() {
      if (boxCache != null) {
         boxCache.clear();
      }
   }

   /**
    * Reads a static int field by name through reflection; getInt ignores its argument for a static
    * field. Any failure, such as a missing name, prints the stack trace and gives -1.
    */
   private static int getResourceId(String resourceName, Class resourceClass) {
      try {
         Field field = resourceClass.getDeclaredField(resourceName);
         return field.getInt(field);
      } catch (Exception exception) {
         exception.printStackTrace();
         return -1;
      }
   }

   /**
    * Null font names fall back to fixed families. textPaint exists only when textColor is given,
    * which turns on highlight rectangles behind text.
    */
   public FormulaRenderer(String content, String fontName, String condensedFontName, String serifFontName, float fontSize, int color, Integer textColor, int style) {
      this.expression = content;
      this.defaultFont = fontName != null ? fontName : "sans-serif";
      this.condensedFont = condensedFontName != null ? condensedFontName : "sans-serif-condensed";
      this.serifFont = serifFontName != null ? serifFontName : "Times New Roman";
      this.baseTextSize = fontSize;
      this.styleFlags = style;
      if (textColor != null) {
         this.textPaint = this.createPaint();
         this.textPaint.setColor(textColor);
      }

      // A LightingColorFilter with multiply 0 and add color replaces every pixel's RGB with
      // color's RGB and keeps its alpha, so icons become solid shapes in the text colour.
      this.colorFilter = new LightingColorFilter(0, color);
      this.paint = this.createPaint();
      this.paint.setColor(color);
      this.lines = new ArrayList();
      this.maxLineWidth = 0.0F;
      this.totalHeight = 0.0F;
      // Starts unlimited; a caller sets a width before layout to get wrapping.
      this.resetMaxWidth();
      this.keyWidth = 0.0F;
      this.separatorChar = 0;
   }

   /**
    * Returns -1 while no limit is set.
    */
   public int getMaxWidth() {
      return this.maxWidth;
   }

   public Paint getPaint() {
      return this.paint;
   }

   /**
    * Looks the name up among the platform's android.R.drawable fields and decodes from
    * Resources.getSystem(), so only framework drawables resolve. A null result is stored, but the
    * null check sends the next call to decode again.
    */
   private Bitmap loadBitmap(String resourceId) {
      int resourceIdValue = getResourceId(resourceId, R.drawable.class);
      Bitmap bitmap = null;
      if (bitmapCache == null) {
         bitmapCache = new HashMap();
      } else {
         bitmap = (Bitmap)bitmapCache.get(resourceId);
      }

      if (bitmap == null) {
         bitmap = BitmapFactory.decodeResource(Resources.getSystem(), resourceIdValue);
         bitmapCache.put(resourceId, bitmap);
      }

      return bitmap;
   }

   public Paint getTextPaint() {
      return this.textPaint;
   }

   public void resetMaxWidth() {
      this.maxWidth = -1;
   }

   /**
    * A null colour becomes 0, the fully transparent colour int.
    */
   public void setTextColor(Integer color) {
      this.textPaint.setColor(color != null ? color : 0);
   }

   public void setPaintColor(int color) {
      this.paint.setColor(color);
   }

   /**
    * Takes effect at the next layout(); draw also reads it for the background width.
    */
   public void setMaxWidth(int sizeArg) {
      this.maxWidth = sizeArg;
   }

   public float getMaxLineWidth() {
      return this.maxLineWidth;
   }

   /**
    * Read only when an element is built, so elements already in boxCache keep the separator they
    * were parsed with.
    */
   public void setSeparatorChar(char separator) {
      this.separatorChar = separator;
   }

   public char getSeparatorChar() {
      return this.separatorChar;
   }

   public float getTotalHeight() {
      return this.totalHeight;
   }

   /**
    * The key is an NBase constant name, a comma, then content. Content starting with a digit, '('
    * or '-' is a number entry parsed by parseCommandArgs and rendered with buildText; anything
    * else is parsed as an expression. A key without a comma makes substring(0, -1) throw.
    */
   private DisplayElement buildCachedExpression(String expressionKey) {
      DisplayElement displayElement = null;
      if (boxCache == null) {
         boxCache = new HashMap();
      } else {
         displayElement = (DisplayElement)boxCache.get(expressionKey);
      }

      if (displayElement == null) {
         int commaIndex = expressionKey.indexOf(',');
         NBase base = NBase.valueOf(expressionKey.substring(0, commaIndex));
         char textChar = expressionKey.charAt(commaIndex + 1);
         String expressionSegment;
         // A leading digit, '(' or '-' marks a number entry rather than an expression
         if (!Character.isDigit(textChar) && textChar != '(' && textChar != '-') {
            ExpressionParser parser = this.separatorChar != 0 ? new ExpressionParser(this.separatorChar) : new ExpressionParser();
            expressionSegment = expressionKey.substring(commaIndex + 1);
            Expression node = parser.parseExpression(expressionSegment);
            displayElement = (new ExpressionConverter(base, "widgetDisplayLine", true, true, false, 1.0F)).render(node, null);
         } else {
            DigitBuffer entry = this.parseCommandArgs(expressionKey.substring(commaIndex + 1));
            displayElement = (new ExpressionConverter(base, "widgetDisplayLine", true, true, false, 1.0F)).buildText(entry, null);
         }

         // Fails the check when rendering produced no element; the message ends with the key.
         Assertions.check(displayElement != null, (new StringBuilder()).insert(0, StringDecoder.decode("")).append(expressionKey).toString());
         // Scale comes from a fixed theme text appearance rather than textSize, so disp boxes keep
         // one size whatever size tag is active.
         displayElement.setScale(ExpressionConverter.toDisplayUnitsFromIndex(TEXT_APPEARANCE_MEDIUM));
         boxCache.put(expressionKey, displayElement);
      }

      return displayElement;
   }

   /**
    * Fields are comma-separated, in the order mantissa, suffix, separator index, precision, base;
    * a leading '(' drops the first and last characters. The field counter advances on empty fields
    * too: "(12,,3)" gives mantissa "12", no suffix and separator index 3. A sixth field fails the
    * check with the whole text.
    */
   private DigitBuffer parseCommandArgs(String text) {
      int pos = 0;
      int stop = text.length();
      if (text.charAt(0) == '(') {
         pos = 1;
         --stop;
      }

      DigitBuffer entry = new DigitBuffer();

      for(int fieldIndex = 0; pos < stop; ++fieldIndex) {
         if (text.charAt(pos) == ',') {
            ++pos;
         } else {
            // Searching from pos + 1 makes each non-empty field at least one character, even if
            // that character is a comma.
            int end = text.indexOf(',', pos + 1);
            if (end == -1) {
               end = stop;
            }

            String value = text.substring(pos, end);
            switch(fieldIndex) {
            case 0:
               entry.setMantissa(new StringBuffer(value));
               break;
            case 1:
               entry.setSuffix(new StringBuffer(value));
               break;
            case 2:
               entry.setSeparatorIndex(Integer.valueOf(value));
               break;
            case 3:
               entry.setPrecision(Integer.valueOf(value));
               break;
            case 4:
               entry.setBase(NBase.valueOf(value));
               break;
            default:
               Assertions.check((new StringBuilder()).insert(0, StringDecoder.decode("")).append(text).toString());
            }

            pos = end + 1;
         }
      }

      return entry;
   }

   /**
    * Always parses the content as an expression. The scale is fixed from textSize at the first
    * build, so a cached box keeps that size when the same key later appears under another size
    * tag.
    */
   private DisplayElement buildExpressionBox(String expressionKey) {
      DisplayElement displayElement = null;
      if (boxCache == null) {
         boxCache = new HashMap();
      } else {
         displayElement = (DisplayElement)boxCache.get(expressionKey);
      }

      if (displayElement == null) {
         int commaIndex = expressionKey.indexOf(',');
         NBase base = NBase.valueOf(expressionKey.substring(0, commaIndex));
         ExpressionParser parser = this.separatorChar != 0 ? new ExpressionParser(this.separatorChar) : new ExpressionParser();
         String expressionSegment = expressionKey.substring(commaIndex + 1);
         Expression node = parser.parseExpression(expressionSegment);
         displayElement = (new ExpressionConverter(base, "widgetDisplayLine", true, true, false, 1.0F)).render(node, null);
         Assertions.check(displayElement != null, (new StringBuilder()).insert(0, StringDecoder.decode("")).append(expressionSegment).toString());
         displayElement.setScale(ExpressionConverter.toDisplayUnits(this.textSize));
         boxCache.put(expressionKey, displayElement);
      }

      return displayElement;
   }

   /**
    * A family name with one particular suffix is loaded as an asset file through the current
    * activity; any other name goes through Typeface.create with fontStyle.
    */
   private void applyTypeface() {
      if (this.fontFamily.endsWith(StringDecoder.decode(""))) {
         this.typeface = Typeface.createFromAsset(UiUtils.getCurrentActivity().getAssets(), this.fontFamily);
      } else {
         this.typeface = Typeface.create(this.fontFamily, this.fontStyle);
      }

      this.paint.setTypeface(this.typeface);
      this.paint.setTextSize(this.textSize);
      // spaceWidth must be recomputed after every font or size change, because every symbol width
      // and spacing tag derives from it.
      this.spaceWidth = this.paint.measureText(" ");
   }

   /**
    * Shared paint for disp box backgrounds and ind highlights.
    */
   private Paint getTabPaint() {
      if (tabPaint == null) {
         tabPaint = this.createPaint();
         Renderer renderer = HandlerRegistry.getFallbackHandler();
         tabPaint.setColor(renderer.getColor("56").intValue());
      }

      return tabPaint;
   }

   /**
    * Flag value 1 is Paint.ANTI_ALIAS_FLAG.
    */
   private Paint createPaint() {
      Paint renderPaint = new Paint();
      renderPaint.setFilterBitmap(true);
      renderPaint.setFlags(1);
      return renderPaint;
   }

   private boolean startsWithSpace(String input) {
      return input.startsWith(" ");
   }

   /**
    * Strips only ' ' characters, not tabs; an all-space input gives the empty constant.
    */
   private String stripLeadingSpaces(String input) {
      int length = input.length();

      for(int index = 0; index < length; ++index) {
         if (input.charAt(index) != ' ') {
            return input.substring(index);
         }
      }

      return EMPTY_STRING_E;
   }

   /**
    * Returns true when the tag was a style tag and is fully handled, so callers neither measure
    * nor draw it. The whole lowercased tag is compared with each TagStyle name, and the first
    * match wins. Font family, size and style changes are gathered so applyTypeface runs once
    * before the baseline shift and the key width read the new metrics.
    */
   private boolean applyStyleTag(String tag) {
      String normalized = tag.toLowerCase();
      // Captured before the font changes; a negative ascent scale measures its raise from the
      // previous ascent.
      float ascentOffset = -this.paint.ascent();
      boolean refreshFont = false;

      for(int index = 0; index < TagStyle.values().length; ++index) {
         TagStyle tagStyle = TagStyle.values()[index];
         if (normalized.equals(tagStyle.getTagName())) {
            if (tagStyle.getFontKind() != null) {
               switch(tagStyle.getFontKind()) {
               case SANS_SERIF:
                  this.fontFamily = "sans-serif";
                  break;
               case DEFAULT:
                  this.fontFamily = this.defaultFont;
                  break;
               case CONDENSED:
                  this.fontFamily = this.condensedFont;
                  break;
               case SERIF:
                  this.fontFamily = this.serifFont;
               }

               refreshFont = true;
            }

            if (tagStyle.getSizeFactor() != null) {
               this.textSize = this.baseTextSize * tagStyle.getSizeFactor();
               refreshFont = true;
            }

            if (tagStyle.getStyleFlags() != null) {
               this.fontStyle = tagStyle.getStyleFlags() | this.styleFlags;
               refreshFont = true;
            }

            if (refreshFont) {
               this.applyTypeface();
            }

            if (tagStyle.getAscentScale() != null) {
               float ascentScale = tagStyle.getAscentScale();
               // With lineTop 100, old ascent 20, new ascent 14 and scale -0.5, baselineY = 100 -
               // 20 + 7 = 87 (raised). With scale 0.5 it is 100 + 7 = 107 (lowered). The int casts
               // truncate the offset.
               if (ascentScale < 0.0F) {
                  this.baselineY = this.lineTop - ascentOffset + -(int)(-this.paint.ascent() * ascentScale);
               } else {
                  this.baselineY = this.lineTop + (int)(-this.paint.ascent() * ascentScale);
               }
            }

            if (tagStyle.getUpperCase() != null) {
               this.upperCase = tagStyle.getUpperCase();
            }

            if (tagStyle.getBackgroundColor() != null) {
               this.backgroundColor = tagStyle.getBackgroundColor();
            }

            if (tagStyle.getPadding() != null) {
               // Copied so the dp-to-px conversion does not alter the TagStyle's own rectangle.
               this.padding = new RectF(tagStyle.getPadding());
               RectF paddingRect = this.padding;
               paddingRect.left = UiUtils.dpToPx(paddingRect.left);
               paddingRect = this.padding;
               paddingRect.top = UiUtils.dpToPx(paddingRect.top);
               paddingRect = this.padding;
               paddingRect.right = UiUtils.dpToPx(paddingRect.right);
               paddingRect = this.padding;
               paddingRect.bottom = UiUtils.dpToPx(paddingRect.bottom);
            }

            if (tagStyle.getTopPadding() != null) {
               this.topPadding = UiUtils.dpToPx(tagStyle.getTopPadding());
            }

            if (tagStyle.getBottomPadding() != null) {
               this.bottomPadding = UiUtils.dpToPx(tagStyle.getBottomPadding());
            }

            if (tagStyle.getKeyChar() != null) {
               this.keyChar = tagStyle.getKeyChar();
               // Measured after applyTypeface, so the reserve follows the tag's new font.
               this.keyWidth = 1.7F * this.paint.measureText(String.valueOf(this.keyChar));
            }

            // A tag that hides the key clears keyChar only; keyWidth keeps its value.
            if (tagStyle.isKeyVisible() != null && !tagStyle.isKeyVisible()) {
               this.keyChar = null;
            }

            return true;
         }
      }

      // Spacing tags that are not TagStyles move both cursorX (draw) and lineWidth (layout) by a
      // full or half space, so the same tag shifts the text the same amount in both passes. Any
      // other tag returns false and reaches measureTagOrText or drawTagOrText.
      String styleName = this.extractTagName(normalized);
      if (styleName != null) {
         if (styleName.equals("")) {
            this.cursorX -= this.spaceWidth;
            this.lineWidth -= this.spaceWidth;
            return true;
         }

         if (styleName.equals("")) {
            this.cursorX -= this.spaceWidth / 2.0F;
            this.lineWidth -= this.spaceWidth / 2.0F;
            return true;
         }

         if (styleName.equals("")) {
            this.cursorX += this.spaceWidth / 2.0F;
            this.lineWidth += this.spaceWidth / 2.0F;
            return true;
         }
      }

      return false;
   }

   /**
    * Returns null unless the tag starts with the expected prefix. The name runs from index 1 to
    * the first ':' or else the first '>': with the prefix check passing, "<tab:4>" gives "tab".
    * Text with neither character gives null.
    */
   private String extractTagName(String tag) {
      if (!tag.startsWith(StringDecoder.decode(""))) {
         return null;
      } else {
         int colonIndex = tag.indexOf(':');
         if (colonIndex != -1) {
            return tag.substring(1, colonIndex);
         } else {
            int closeIndex = tag.indexOf('>');
            return closeIndex != -1 ? tag.substring(1, closeIndex) : null;
         }
      }
   }

   private boolean isTagStart(String text, int position) {
      return text.charAt(position) == '<';
   }

   // Returns the end of the tag or plain-text run starting at start; limit -1 means no limit
   private int skipTextRun(String text, int start, int limit) {
      boolean tagMode = this.isTagStart(text, start);
      int end = start;

      while(end < text.length() && (limit == -1 || end < limit)) {
         if (tagMode) {
            if (text.charAt(end) == '>') {
               ++end;
               break;
            }
         } else if (text.charAt(end) == '<') {
            break;
         }

         ++end;
      }

      return end;
   }

   /**
    * layout and draw both begin here, so both passes start from the same font.
    */
   private void resetStyle() {
      this.fontFamily = this.defaultFont;
      this.fontStyle = this.styleFlags;
      this.textSize = this.baseTextSize;
      this.applyTypeface();
   }

   /**
    * Takes the text between the first ':' and the first '>': "<tab:4>" gives "4". Without a ':'
    * the start is 0 and the '<' is included; without a '>' substring throws.
    */
   private String extractTagValue(String tag) {
      int start = tag.indexOf(':') + 1;
      int end = tag.indexOf('>');
      return tag.substring(start, end);
   }

   /**
    * Skips leading whitespace, one word and the whitespace after it, so each measured chunk
    * carries its trailing spaces. From 0 in "ab  cd" it returns 4; at the end it returns the
    * length.
    */
   private int findNextWordEnd(String input, int fromIndex) {
      int length = input.length();

      while(fromIndex < length && Character.isWhitespace(input.charAt(fromIndex))) {
         ++fromIndex;
      }

      while(fromIndex < length && !Character.isWhitespace(input.charAt(fromIndex))) {
         ++fromIndex;
      }

      while(fromIndex < length && Character.isWhitespace(input.charAt(fromIndex))) {
         ++fromIndex;
      }

      return fromIndex;
   }

   /**
    * Meaningful only when maxWidth is not -1; measureTagOrText checks that before calling it.
    */
   private float getAvailableWidth() {
      if (this.padding == null) {
         return (float)this.maxWidth - this.keyWidth;
      }

      return (float)this.maxWidth - this.padding.left - this.padding.right - this.keyWidth;
   }

   /**
    * Four strokes: a short tick, a down stroke ending 0.1 of the height below the baseline, a long
    * up stroke to 0.9 of the ascent above it, and a bar from there to originX + lineWidth. Only
    * the tick and the descent (2 spaces) advance the cursor.
    */
   private void drawRootSymbol() {
      float strokeWidth = this.spaceWidth * 0.3F;
      this.paint.setStrokeWidth(strokeWidth);
      PointF rootSize = this.getRootSymbolSize();
      this.canvas.drawLine(this.cursorX, this.lineTop - rootSize.y * 0.5F, this.cursorX + rootSize.x * 0.2F, this.lineTop - rootSize.y * 0.55F, this.paint);
      this.canvas.drawLine(this.cursorX + rootSize.x * 0.2F, this.lineTop - rootSize.y * 0.55F, this.cursorX + rootSize.x * 0.5F, this.lineTop - rootSize.y * -0.1F, this.paint);
      this.canvas.drawLine(this.cursorX + rootSize.x * 0.5F, this.lineTop - rootSize.y * -0.1F, this.cursorX + rootSize.x * 1.0F, this.lineTop - rootSize.y * 1.0F, this.paint);
      this.canvas.drawLine(this.cursorX + rootSize.x * 1.0F, this.lineTop - rootSize.y * 1.0F, this.originX + this.lineWidth, this.lineTop - rootSize.y * 1.0F, this.paint);
      this.cursorX += rootSize.x;
   }

   /**
    * Two parallel shafts total/13 above and below an axis a third of the ascent over the baseline,
    * with arrowheads at both ends, 5 spaces wide. Layout reserves the same 5 spaces through
    * getRootSize for "alr".
    */
   private void drawAlignRightSymbol() {
      float totalWidth = this.spaceWidth * 5.0F;
      float arrowSize = this.spaceWidth * 0.8F;
      float arrowHeight = totalWidth / 5.0F;
      float lineOffset = this.lineTop - this.ascent / 3.0F;
      this.paint.setStrokeWidth(this.spaceWidth * 0.3F);
      float segmentGap = totalWidth / 13.0F;
      this.canvas.drawLine(this.cursorX + arrowSize + segmentGap, lineOffset - segmentGap, this.cursorX + totalWidth - segmentGap - arrowSize, lineOffset - segmentGap, this.paint);
      this.canvas.drawLine(this.cursorX + arrowSize + segmentGap, lineOffset + segmentGap, this.cursorX + totalWidth - segmentGap - arrowSize, lineOffset + segmentGap, this.paint);
      this.canvas.drawLine(this.cursorX + totalWidth - arrowSize, lineOffset, this.cursorX + totalWidth - arrowSize - arrowHeight, lineOffset - arrowHeight, this.paint);
      this.canvas.drawLine(this.cursorX + totalWidth - arrowSize, lineOffset, this.cursorX + totalWidth - arrowSize - arrowHeight, lineOffset + arrowHeight, this.paint);
      this.canvas.drawLine(this.cursorX + arrowSize, lineOffset, this.cursorX + arrowSize + arrowHeight, lineOffset - arrowHeight, this.paint);
      this.canvas.drawLine(this.cursorX + arrowSize, lineOffset, this.cursorX + arrowSize + arrowHeight, lineOffset + arrowHeight, this.paint);
      this.cursorX += totalWidth;
   }

   /**
    * markerSize is 0, so this is a horizontal stroke plus a diagonal rising as high as the width,
    * forming an angle 2 spaces wide an eighth of the ascent above the baseline.
    */
   private void drawPolarSymbol() {
      float totalWidth = this.spaceWidth * 2.0F;
      float markerSize = this.spaceWidth * 0.0F;
      float lineOffset = this.lineTop - this.ascent / 8.0F;
      this.paint.setStrokeWidth(this.spaceWidth * 0.3F);
      this.canvas.drawLine(this.cursorX + totalWidth - markerSize, lineOffset, this.cursorX + markerSize, lineOffset, this.paint);
      this.canvas.drawLine(this.cursorX + markerSize, lineOffset, this.cursorX + totalWidth - markerSize, lineOffset - (totalWidth - 2.0F * markerSize), this.paint);
      this.cursorX += totalWidth;
   }

   /**
    * One shaft 4 spaces wide, inset half a space at each end, with a single head on the right or
    * the left; getAlignSize reserves the same 4 spaces.
    */
   private void drawAlignSymbol(boolean rightAligned) {
      float totalWidth = this.spaceWidth * 4.0F;
      float markerSize = this.spaceWidth * 0.5F;
      float arrowHeight = totalWidth / 5.0F;
      float lineOffset = this.lineTop - this.ascent / 3.0F;
      this.paint.setStrokeWidth(this.spaceWidth * 0.3F);
      this.canvas.drawLine(this.cursorX + markerSize, lineOffset, this.cursorX + totalWidth - markerSize, lineOffset, this.paint);
      if (rightAligned) {
         this.canvas.drawLine(this.cursorX + totalWidth - markerSize, lineOffset, this.cursorX + totalWidth - markerSize - arrowHeight, lineOffset - arrowHeight, this.paint);
         this.canvas.drawLine(this.cursorX + totalWidth - markerSize, lineOffset, this.cursorX + totalWidth - markerSize - arrowHeight, lineOffset + arrowHeight, this.paint);
      } else {
         this.canvas.drawLine(this.cursorX + markerSize, lineOffset, this.cursorX + markerSize + arrowHeight, lineOffset - arrowHeight, this.paint);
         this.canvas.drawLine(this.cursorX + markerSize, lineOffset, this.cursorX + markerSize + arrowHeight, lineOffset + arrowHeight, this.paint);
      }

      this.cursorX += totalWidth;
   }

   /**
    * Filled triangle 5 spaces wide and 3 tall, pointing right when rightSide is true and left
    * otherwise. Filling uses a copy, so this.paint keeps its stroke or fill style.
    */
   private void drawTabSymbol(boolean rightSide) {
      float totalWidth = this.spaceWidth * 5.0F;
      float markerSize = this.spaceWidth * 3.0F;
      float inset = this.spaceWidth * 0.5F;
      float lineOffset = this.lineTop - this.ascent / 3.0F;
      Path path = new Path();
      if (rightSide) {
         path.moveTo(this.cursorX + inset, lineOffset - markerSize / 2.0F);
         path.lineTo(this.cursorX + totalWidth - inset, lineOffset);
         path.lineTo(this.cursorX + inset, lineOffset + markerSize / 2.0F);
         path.lineTo(this.cursorX + inset, lineOffset - markerSize / 2.0F);
      } else {
         path.moveTo(this.cursorX + inset, lineOffset);
         path.lineTo(this.cursorX + totalWidth - inset, lineOffset - markerSize / 2.0F);
         path.lineTo(this.cursorX + totalWidth - inset, markerSize / 2.0F + lineOffset);
         path.lineTo(this.cursorX + inset, lineOffset);
      }

      Paint fillPaint = new Paint(this.paint);
      fillPaint.setStyle(Paint.Style.FILL);
      this.canvas.drawPath(path, fillPaint);
      this.cursorX += totalWidth;
   }

   /**
    * Draws a rounded outline button sized by getKeySize, with the command's label at 0.7125 of the
    * current size centred inside. drawTextRuns changes the cursor, baseline, metrics and font
    * fields, so all of them are saved first and restored afterwards. The pen then moves by exactly
    * the button width, however wide the label is.
    */
   private void drawKeyButton(String commandName, boolean rightAligned) {
      float strokeWidth = this.spaceWidth * 0.3F;
      float cornerRadius = this.spaceWidth * 0.5F;
      Marker button = Marker.valueOf(commandName);
      // Measured before the label font is shrunk, so the button height equals the current line's
      // text height.
      PointF buttonSize = this.getKeySize(button, rightAligned);
      float buttonHeight = -this.paint.ascent() + this.paint.descent();
      float savedCursorX = this.cursorX;
      float savedBaselineY = this.baselineY;
      String savedFontFamily = this.fontFamily;
      int savedFontStyle = this.fontStyle;
      float savedTextSize = this.textSize;
      float savedBaseTextSize = this.baseTextSize;
      float ascentOffset = -this.paint.ascent();
      float savedLineTop = this.lineTop;
      float savedAscent = this.ascent;
      float savedDescent = this.descent;
      float savedLineWidth = this.lineWidth;
      String label = StringResources.convertSymbol(StringResources.format(button.getResourceKey(), new Object[0]));
      // baseTextSize is scaled too, so size tags inside the label stay relative to the reduced
      // size.
      this.textSize = savedTextSize * 0.7125F;
      this.baseTextSize = this.textSize;
      this.applyTypeface();
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(strokeWidth);
      // buttonHeight and buttonSize.y come from the same paint, so the centring term is 0 and the
      // top sits at the original line top plus half a stroke, keeping the outline inside the line.
      float buttonTop = this.baselineY - ascentOffset + (buttonHeight - buttonSize.y) / 2.0F + strokeWidth / 2.0F;
      float buttonLeft = this.cursorX;
      RectF buttonRect = new RectF(buttonLeft + strokeWidth / 2.0F, buttonTop, buttonLeft + buttonSize.x - strokeWidth / 2.0F, buttonTop + buttonSize.y - strokeWidth);
      this.canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, this.paint);
      this.paint.setStyle(Paint.Style.FILL);
      float labelWidth = this.measureText(label).x;
      this.cursorX += (buttonSize.x - labelWidth) / 2.0F;
      // Centres the reduced text vertically: top + (button height - label ascent - label descent)
      // / 2 + label ascent.
      this.baselineY = buttonTop + (buttonSize.y - -this.paint.ascent() - this.paint.descent()) / 2.0F + -this.paint.ascent();
      this.lineTop = this.baselineY;
      this.ascent = -this.paint.ascent();
      this.descent = this.paint.descent();
      this.lineWidth = this.cursorX + labelWidth;
      this.drawTextRuns((new StringBuilder()).insert(0, StringDecoder.decode("")).append(label).toString(), 0, 0.0F);
      this.cursorX = savedCursorX + buttonSize.x;
      this.baselineY = savedBaselineY;
      this.fontFamily = savedFontFamily;
      this.fontStyle = savedFontStyle;
      this.textSize = savedTextSize;
      this.ascent = savedAscent;
      this.descent = savedDescent;
      this.lineWidth = savedLineWidth;
      this.lineTop = savedLineTop;
      this.baseTextSize = savedBaseTextSize;
      this.applyTypeface();
   }

   /**
    * Draws a constant at the pen without moving it; layout checks fit for "over" but adds no width
    * either, so whatever comes next starts at the same x.
    */
   private void drawOverSymbol() {
      this.canvas.drawText(EMPTY_STRING_H, this.cursorX, this.lineTop, this.paint);
   }

   /**
    * Taller content pushes the baseline down by the growth in ascent: with ascent 20 and lineTop
    * 20, an extra ascent of 30 makes both 30. Descent only takes the maximum.
    */
   private void extendLineHeight(float extraAscent, float extraDescent) {
      if (extraAscent > this.ascent) {
         this.lineTop += extraAscent - this.ascent;
         this.ascent = extraAscent;
      }

      if (extraDescent > this.descent) {
         this.descent = extraDescent;
      }

   }

   /**
    * An empty line always fits, so an item wider than the limit still goes on a line of its own
    * instead of breaking again and again. Unlike getAvailableWidth, padding is not subtracted
    * here.
    */
   private boolean fitsWidth(float segmentWidth) {
      return this.maxWidth == -1 || this.lineWidth == 0.0F || this.lineWidth + segmentWidth <= (float)this.maxWidth - this.keyWidth;
   }

   /**
    * Drawn only on the first line, at the left padding on the current baseline.
    */
   private void drawKeyChar() {
      String keyCharText = String.valueOf(this.keyChar);
      float paddingOffset = 0.0F;
      if (this.padding != null) {
         paddingOffset = this.padding.left;
      }

      this.canvas.drawText(keyCharText, this.originX + paddingOffset, this.baselineY, this.paint);
   }

   /**
    * One diagonal stroke of 4.5 spaces each way, starting 0.8 space left of the pen and half a
    * space below the baseline. With spaceWidth 10 it runs from (x-8, top+5) to (x+37, top-40); the
    * pen advances 2.9 spaces.
    */
   private void drawFsSymbol() {
      this.paint.setStrokeWidth(this.spaceWidth * 0.3F);
      PointF fsSize = this.getFsSize();
      float lineX = this.cursorX - this.spaceWidth * 0.8F;
      float lineTop = this.lineTop - this.spaceWidth * 4.0F + fsSize.y;
      this.canvas.drawLine(lineX, lineTop, lineX + fsSize.y, lineTop - fsSize.y, this.paint);
      this.cursorX += fsSize.x;
   }

   /**
    * Surrounds the value with fixed strings; measure and draw both call it, so ind widths agree
    * between the passes.
    */
   private String wrapIndicator(String input) {
      return (new StringBuilder()).insert(0, StringDecoder.decode("")).append(input).append(StringDecoder.decode("")).toString();
   }

   /**
    * Replays the lines recorded by layout(); without a prior layout the list is empty and only the
    * background is drawn. Each line gets back its recorded ascent and descent, its baseline offset
    * by startY, top padding and topPadding, and the expression slice between the previous record's
    * index and its own, so breaks match layout exactly.
    */
   public void draw(Canvas drawCanvas, float startX, float startY) {
      this.canvas = drawCanvas;
      this.resetStyle();
      this.originX = startX;
      if (this.backgroundColor != null) {
         Paint backgroundPaint = this.createPaint();
         backgroundPaint.setColor(this.backgroundColor);
         // maxLineWidth already includes horizontal padding after layout, so an unlimited renderer
         // gets a background just wide enough for its widest line.
         float backgroundWidth = (float)(this.maxWidth != -1 ? this.maxWidth : this.maxLineWidth);
         float topOffset = 0.0F;
         if (this.topPadding != null) {
            topOffset = this.topPadding;
         }

         float bottomOffset = 0.0F;
         if (this.bottomPadding != null) {
            bottomOffset = this.bottomPadding;
         }

         drawCanvas.drawRect(this.originX, startY + topOffset, this.originX + backgroundWidth, startY + this.totalHeight - bottomOffset, backgroundPaint);
      }

      int lineIndex = 0;
      int startIndex = 0;

      while(lineIndex < this.lines.size()) {
         TouchState line = (TouchState)this.lines.get(lineIndex);
         this.ascent = line.getStart();
         this.descent = line.getExtent();
         float paddingTop = 0.0F;
         if (this.padding != null) {
            paddingTop = this.padding.top;
         }

         this.lineTop = startY + paddingTop;
         if (this.topPadding != null) {
            this.lineTop += this.topPadding;
         }

         this.lineTop += line.getEnd();
         // Content starts after the left padding and the key reserve; tab stops, though, measure
         // from originX.
         this.cursorX = this.originX + (this.padding != null ? this.padding.left : 0.0F) + this.keyWidth;
         this.baselineY = this.lineTop;
         if (lineIndex == 0 && this.keyChar != null) {
            this.drawKeyChar();
         }

         String lineText = this.expression.substring(startIndex, line.getIndex());
         this.drawTextRuns(lineText, lineIndex, this.cursorX);
         startIndex = line.getIndex();
         ++lineIndex;
      }

      // Cleared so the canvas is not kept between calls.
      this.canvas = null;
   }

   /**
    * A named tag is drawn as its item and the method returns; names without a case draw nothing,
    * and "br" draws nothing because layout already ended the line there. Plain text is drawn at
    * the pen and the pen advances by its measured width.
    */
   private void drawTagOrText(String segment, int lineIndex, float originCursorX) {
      String styleName = this.extractTagName(segment);
      if (styleName != null) {
         String tagValue;
         switch(styleName) {
         case "br":
            break;
         case "tab":
            // Sets the pen to an absolute stop: "tab:4" with spaceWidth 10 gives originX + 40.
            // Layout sets lineWidth to the same n times spaceWidth.
            int tabStop = Integer.valueOf(this.extractTagValue(segment));
            this.cursorX = this.originX + (float)tabStop * this.spaceWidth;
            break;
         case "icon":
            String iconName = this.extractTagValue(segment);
            Bitmap iconBitmap = this.loadBitmap(iconName);
            BitmapDrawable iconDrawable = new BitmapDrawable((Resources)null, iconBitmap);
            // Bounds are 1.4 line heights wide, and 0.2 of a line height taller at each end:
            // ascent 20 and descent 5 give baselineY-25 to baselineY+10, 35 wide.
            iconDrawable.setBounds((int)this.cursorX, (int)(this.baselineY - this.ascent - (this.ascent + this.descent) / 2.0F * 0.39999998F), (int)(this.cursorX + (this.ascent + this.descent) * 1.4F), (int)(this.baselineY + this.descent + (this.ascent + this.descent) / 2.0F * 0.39999998F));
            iconDrawable.setColorFilter(this.colorFilter);
            iconDrawable.draw(this.canvas);
            this.cursorX += (this.ascent + this.descent) * 1.4F;
            break;
         case "key":
         case "keyw":
            // Whether the button is full width is decided from the tag name, the same way
            // measureTagOrText calls getKeySize.
            this.drawKeyButton(this.extractTagValue(segment), styleName.equals(""));
            break;
         case "fs":
            this.drawFsSymbol();
            break;
         case "ind":
            tagValue = this.wrapIndicator(this.extractTagValue(segment));
            // textPaint is swapped for the shared tab paint so the indicator gets that highlight,
            // then put back. Line index 0 keeps its leading spaces.
            Paint indicatorPaint = this.textPaint;
            this.textPaint = this.getTabPaint();
            this.drawTextRuns(tagValue, 0, 0.0F);
            this.textPaint = indicatorPaint;
            break;
         case "expr":
            DisplayElement exprBox = this.buildExpressionBox(this.extractTagValue(segment));
            this.canvas.save();
            // Shifts the canvas so the element's baseline lands on the current baseline.
            this.canvas.translate(this.cursorX, this.baselineY - exprBox.getBaseline());
            exprBox.drawContent(this.canvas, (String)null);
            this.canvas.restore();
            this.cursorX += exprBox.getSize().x;
            break;
         case "disp":
            DisplayElement dispBox = this.buildCachedExpression(this.extractTagValue(segment));
            // The padding, 2 spaces left and right, 1 above and 0.3 below, matches the width and
            // height measureTagOrText reserved.
            float paddingX = this.spaceWidth * 2.0F;
            float paddingY = this.spaceWidth * 1.0F;
            float boxTop = this.baselineY - dispBox.getBaseline() - paddingY;
            float boxWidth = paddingX * 2.0F + dispBox.getSize().x;
            float boxHeight = paddingY + dispBox.getSize().y + this.spaceWidth * 0.3F;
            this.canvas.drawRect(this.cursorX, boxTop, this.cursorX + boxWidth, boxTop + boxHeight, this.getTabPaint());
            this.canvas.save();
            this.canvas.translate(this.cursorX + paddingX, boxTop + paddingY);
            dispBox.drawContent(this.canvas, (String)null);
            this.canvas.restore();
            this.cursorX += boxWidth;
            break;
         case "ar":
            this.drawAlignSymbol(true);
            break;
         case "al":
            this.drawAlignSymbol(false);
            break;
         case "polar":
            this.drawPolarSymbol();
            break;
         case "alr":
            this.drawAlignRightSymbol();
            break;
         case "root":
            this.drawRootSymbol();
            break;
         case "tr":
            this.drawTabSymbol(true);
            break;
         case "tl":
            this.drawTabSymbol(false);
            break;
         case "over":
            this.drawOverSymbol();
            break;
         default:
            break;
         }

         return;
      }

      // Continuation lines drop leading spaces only while the pen is still at the line start,
      // mirroring layoutText, so the drawn text lines up with the measured break.
      if (this.cursorX == originCursorX && lineIndex > 0 && this.startsWithSpace(segment)) {
         segment = this.stripLeadingSpaces(segment);
      }

      if (this.upperCase) {
         segment = segment.toUpperCase();
      }

      float segmentWidth = this.paint.measureText(segment);
      if (this.textPaint != null) {
         // Highlight spans the current paint's full ascent-to-descent band behind the run.
         this.canvas.drawRect(this.cursorX, this.baselineY - -this.paint.ascent(), this.cursorX + segmentWidth, this.baselineY + this.paint.descent(), this.textPaint);
      }

      this.canvas.drawText(segment, this.cursorX, this.baselineY, this.paint);
      this.cursorX += segmentWidth;
   }

   // Returns how many characters of the segment fit on the current line; 0 means the segment starts a new line
   private int measureTagOrText(String segment) {
      String styleName = this.extractTagName(segment);
      float alignSize;
      if (styleName != null) {
         String tagValue;
         switch(styleName) {
         case "br":
            return segment.length();
         case "tab":
            tagValue = this.extractTagValue(segment);
            // Sets rather than adds, so a tab stop replaces the line width with n spaces, as
            // drawTagOrText sets the pen absolutely.
            this.lineWidth = (float)Integer.valueOf(tagValue) * this.spaceWidth;
            return segment.length();
         case "icon":
            this.lineWidth += (this.ascent + this.descent) * 1.4F;
            return segment.length();
         case "key":
         case "keyw":
            PointF keySize = this.getKeySize(Marker.valueOf(this.extractTagValue(segment)), styleName.equals(""));
            if (!this.fitsWidth(keySize.x)) {
               return 0;
            }

            this.lineWidth += keySize.x;
            return segment.length();
         case "fs":
            alignSize = (float)((int)this.getFsSize().x);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            return segment.length();
         case "ind":
            String indicatorText = this.wrapIndicator(this.extractTagValue(segment));
            PointF indicatorSize = this.measureText(indicatorText);
            if (!this.fitsWidth(indicatorSize.x)) {
               return 0;
            }

            this.lineWidth += indicatorSize.x;
            return segment.length();
         case "expr":
            DisplayElement exprBox = this.buildExpressionBox(this.extractTagValue(segment));
            exprBox.layoutContent();
            if (!this.fitsWidth(exprBox.getSize().x)) {
               return 0;
            }

            this.lineWidth += exprBox.getSize().x;
            // The part above the element's baseline becomes extra ascent, the rest extra descent.
            this.extendLineHeight(exprBox.getBaseline(), exprBox.getSize().y - exprBox.getBaseline());
            return segment.length();
         case "disp":
            DisplayElement dispBox = this.buildCachedExpression(this.extractTagValue(segment));
            dispBox.layoutContent();
            float boxGap = this.spaceWidth * 1.0F;
            float boxSpacing = this.spaceWidth * 0.3F;
            alignSize = dispBox.getSize().x + 2.0F * (this.spaceWidth * 2.0F);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            // Adds the box padding: 1 space above and 0.3 space below the element.
            this.extendLineHeight(boxGap + dispBox.getBaseline(), dispBox.getSize().y - dispBox.getBaseline() + boxSpacing);
            return segment.length();
         case "ar":
         case "al":
            alignSize = (float)((int)this.getAlignSize().x);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            return segment.length();
         case "alr":
            alignSize = (float)((int)this.getRootSize().x);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            return segment.length();
         case "polar":
            alignSize = (float)((int)this.getPolarSize().x);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            return segment.length();
         case "root":
            PointF rootSize = this.getRootSymbolSize();
            if (!this.fitsWidth(rootSize.x)) {
               return 0;
            }

            this.lineWidth += rootSize.x;
            this.extendLineHeight(rootSize.y, 0.0F);
            return segment.length();
         case "tr":
         case "tl":
            alignSize = (float)((int)this.getTabSize().x);
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            this.lineWidth += alignSize;
            return segment.length();
         case "over":
            alignSize = (float)((int)this.paint.measureText(""));
            if (!this.fitsWidth(alignSize)) {
               return 0;
            }

            return segment.length();
         }
      }

      if (this.upperCase) {
         segment = segment.toUpperCase();
      }

      // The line height grows to the current font even for text that is then only partly taken.
      this.extendLineHeight(-this.paint.ascent(), this.paint.descent());
      float segmentWidth = this.paint.measureText(segment);
      // Example: maxWidth 100, lineWidth 60, 10 px per character, segment "ab cd ef" (80)
      // overflows. The loop adds "ab " (90), then "cd " would reach 120, so 3 is returned and
      // lineWidth stays 90.
      if (this.maxWidth != -1 && this.lineWidth + segmentWidth > this.getAvailableWidth()) {
         // Take whole words while they still fit
         int previousEnd = 0;
         int currentEnd = 0;
         float currentWidth = 0.0F;

         while(this.lineWidth + currentWidth <= this.getAvailableWidth()) {
            this.lineWidth += currentWidth;
            previousEnd = currentEnd;
            currentEnd = this.findNextWordEnd(segment, currentEnd);
            currentWidth = this.paint.measureText(segment.substring(previousEnd, currentEnd));
         }

         // On an empty line where not even the first word fits, the first word is taken anyway
         // (currentEnd), so layout always moves forward.
         if (previousEnd == 0 && this.lineWidth == 0.0F) {
            return currentEnd;
         } else {
            return previousEnd;
         }
      } else {
         this.lineWidth += segmentWidth;
         return segment.length();
      }
   }

   /**
    * Splits the slice into tag and text runs; style tags change the font fields in place and
    * everything else is drawn.
    */
   private void drawTextRuns(String text, int lineIndex, float originCursorX) {
      int index = 0;

      for(int length = text.length(); index < length; index = this.skipTextRun(text, index, length)) {
         String run = text.substring(index, this.skipTextRun(text, index, length));
         boolean handled = false;
         if (this.isTagStart(run, 0)) {
            handled = this.applyStyleTag(run);
         }

         if (!handled) {
            this.drawTagOrText(run, lineIndex, originCursorX);
         }
      }

   }

   private PointF getPolarSize() {
      float width = 2.0F * this.spaceWidth;
      return new PointF(width, this.ascent + this.descent);
   }

   private PointF getRootSize() {
      float width = this.spaceWidth * 5.0F;
      return new PointF(width, this.ascent + this.descent);
   }

   /**
    * Width is 10 spaces, or 7 when the command passes isWideCommand and the tag is not the
    * full-width form. Height is the current text height.
    */
   private PointF getKeySize(Marker key, boolean fullWidth) {
      PointF size = new PointF();
      float widthFactor = 10.0F;
      CalculatorCommand command = key.getCommand();
      if (!fullWidth && this.isWideCommand(command)) {
         widthFactor = 7.0F;
      }

      size.x = widthFactor * this.spaceWidth;
      size.y = (-this.paint.ascent() + this.paint.descent()) * 1.0F;
      return size;
   }

   private PointF getAlignSize() {
      float width = this.spaceWidth * 4.0F;
      return new PointF(width, this.ascent + this.descent);
   }

   private PointF getFsSize() {
      float width = this.spaceWidth * 2.9F;
      float height = this.spaceWidth * 4.5F;
      return new PointF(width, height);
   }

   private PointF getRootSymbolSize() {
      float width = this.spaceWidth * 2.0F;
      float height = this.ascent * 0.9F;
      return new PointF(width, height);
   }

   private PointF getTabSize() {
      float width = this.spaceWidth * 5.0F;
      return new PointF(width, this.ascent + this.descent);
   }

   /**
    * True for buttons of kind WIDE and for the listed operator, punctuation, answer and exponent
    * commands.
    */
   private boolean isWideCommand(CalculatorCommand command) {
      if (command.getButtonKind() == ButtonKind.WIDE) {
         return true;
      } else {
         return command == CalculatorCommand.ADD || command == CalculatorCommand.SUBTRACT || command == CalculatorCommand.MULTIPLY || command == CalculatorCommand.DIVIDE || command == CalculatorCommand.EQUALS || command == CalculatorCommand.DECIMAL_POINT || command == CalculatorCommand.OPEN_PARENTHESIS || command == CalculatorCommand.CLOSE_PARENTHESIS || command == CalculatorCommand.COMMA || command == CalculatorCommand.NEGATIVE || command == CalculatorCommand.ANSWER || command == CalculatorCommand.EXPONENT;
      }
   }

   /**
    * Dry-runs layoutText with no width limit to get a run's width and ascent plus descent, then
    * restores the line metrics, width limit, font fields and pen. The result is the unwrapped
    * width at the styles the run itself selects.
    */
   private PointF measureText(String text) {
      float savedLineWidth = this.lineWidth;
      float savedLineTop = this.lineTop;
      float savedAscent = this.ascent;
      float savedDescent = this.descent;
      int savedMaxWidth = this.maxWidth;
      Typeface savedTypeface = this.typeface;
      float savedTextSize = this.textSize;
      String savedFontFamily = this.fontFamily;
      int savedFontStyle = this.fontStyle;
      float savedCursorX = this.cursorX;
      this.maxWidth = -1;
      this.lineWidth = 0.0F;
      this.ascent = -this.paint.ascent();
      this.descent = this.paint.descent();
      this.layoutText(text);
      PointF size = new PointF(this.lineWidth, this.ascent + this.descent);
      this.fontStyle = savedFontStyle;
      this.fontFamily = savedFontFamily;
      this.textSize = savedTextSize;
      this.typeface = savedTypeface;
      this.maxWidth = savedMaxWidth;
      this.descent = savedDescent;
      this.ascent = savedAscent;
      this.lineTop = savedLineTop;
      this.lineWidth = savedLineWidth;
      this.cursorX = savedCursorX;
      return size;
   }

   /**
    * Consumes the text run by run. Style tags are applied at once, so later runs are measured in
    * the new font. When measureTagOrText takes less than the whole run, or the run is a
    * forced-break tag, the line is closed, a TouchState is recorded and the walk resumes at the
    * first untaken character.
    */
   private void layoutText(String text) {
      int index = 0;

      while(true) {
         while(index < text.length()) {
            int segmentStart = index;
            int segmentEnd = this.skipTextRun(text, index, -1);
            String segment = text.substring(segmentStart, segmentEnd);
            boolean handled = false;
            if (this.isTagStart(segment, 0)) {
               handled = this.applyStyleTag(segment);
            }

            // Mirrors drawTagOrText: on lines after the first, spaces at the line start are
            // dropped before measuring.
            if (!handled && this.lineWidth == 0.0F && this.lines.size() > 0 && this.startsWithSpace(segment)) {
               segment = this.stripLeadingSpaces(segment);
            }

            if (handled) {
               index = segmentEnd;
            } else {
               int measuredEnd = this.measureTagOrText(segment);
               if (measuredEnd < segment.length() || "".equals(this.extractTagName(segment))) {
                  // Maps the measured count back to the unstripped run: run "  abc" stripped to
                  // "abc" with 2 taken gives segmentEnd - 3 + 2, the index of 'c'.
                  index = segmentEnd - segment.length() + measuredEnd;
                  TouchState touchState = new TouchState();
                  touchState.setStart(this.ascent);
                  touchState.setExtent(this.descent);
                  touchState.setEnd(this.lineTop);
                  touchState.setOffset(this.lineWidth);
                  touchState.setIndex(index);
                  this.lines.add(touchState);
                  // Next baseline = this baseline + this descent + the current paint's ascent, so
                  // lines stack without gaps; totalHeight is the bottom of the line just closed.
                  float nextLineTop = this.lineTop + this.descent;
                  this.maxLineWidth = Math.max(this.maxLineWidth, this.lineWidth);
                  this.totalHeight = this.lineTop + this.descent;
                  this.lineWidth = 0.0F;
                  this.ascent = -this.paint.ascent();
                  this.descent = this.paint.descent();
                  this.lineTop = nextLineTop + this.ascent;
               } else {
                  index = segmentEnd;
               }
            }
         }

         return;
      }
   }

   /**
    * Resets the style and records, lays out the whole expression from a first baseline one ascent
    * down, then closes the last line. Padding and topPadding/bottomPadding are added to the totals
    * afterwards.
    */
   public void layout() {
      this.resetStyle();
      this.lines.clear();
      this.maxLineWidth = 0.0F;
      this.totalHeight = 0.0F;
      this.ascent = -this.paint.ascent();
      this.descent = this.paint.descent();
      this.lineTop = this.ascent;
      this.lineWidth = 0.0F;
      this.layoutText(this.expression);
      // Records the final partial line; an empty expression still gets one record ending at index
      // 0, so draw and the first-line getters have a line to read.
      if (this.lineWidth > 0.0F || this.lines.size() == 0) {
         TouchState touchState = new TouchState();
         touchState.setStart(this.ascent);
         touchState.setExtent(this.descent);
         touchState.setEnd(this.lineTop);
         touchState.setOffset(this.lineWidth);
         touchState.setIndex(this.expression.length());
         this.lines.add(touchState);
         this.maxLineWidth = Math.max(this.maxLineWidth, this.lineWidth);
         this.totalHeight = this.lineTop + this.descent;
      }

      if (this.padding != null) {
         this.maxLineWidth += this.padding.left + this.padding.right;
         this.totalHeight += this.padding.top + this.padding.bottom;
      }

      if (this.topPadding != null) {
         this.totalHeight += this.topPadding;
      }

      if (this.bottomPadding != null) {
         this.totalHeight += this.bottomPadding;
      }

   }

   /**
    * Returns the descent stored for the first line, since layoutText puts descent in extent. With
    * no records, as before any layout, List.get throws.
    */
   public float getFirstLineWidth() {
      return ((TouchState)this.lines.get(0)).getExtent();
   }

   /**
    * Returns the first line's recorded ascent.
    */
   public float getFirstLineHeight() {
      return ((TouchState)this.lines.get(0)).getStart();
   }

   // XOR-decodes a string with a key made from the calling class and method names
   public static String decodeString(Object arg0) {
      // Frame 1 is the direct caller, so the result depends on the calling class and method names.
      // The key's last character pairs with the last two input characters, the second-to-last with
      // the two before them, and so on, wrapping round.
      StackTraceElement caller = (new LinkageError()).getStackTrace()[1];
      String key = (new StringBuffer(caller.getClassName())).append(caller.getMethodName()).toString();
      int pos = key.length() - 1;
      String input = (String)arg0;
      int length = input.length();
      char[] output = new char[length];

      for(int i = length - 1; i >= 0; --i) {
         // Alternating constants: the character nearer the end of each pair uses 102 and the other
         // 75; pos moves back one key character per pair.
         output[i] = (char)(input.charAt(i) ^ key.charAt(pos) ^ 102);
         if (--i < 0) {
            break;
         }

         output[i] = (char)(input.charAt(i) ^ key.charAt(pos) ^ 75);
         --pos;
         if (pos < 0) {
            pos = key.length() - 1;
         }
      }

      return new String(output);
   }

   /**
    * Same as resetMaxWidth: the next layout does not wrap.
    */
   public void clearMaxWidth() {
      resetMaxWidth();
   }

   /**
    * Same as getMaxLineWidth, so it includes horizontal padding once layout has run.
    */
   public float getTotalWidth() {
      return getMaxLineWidth();
   }
}
