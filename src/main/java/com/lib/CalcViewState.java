/*
 * Holds the display settings for one calculator view: text, several boolean flags, a scale, an
 * error and a float that backs both precision and width. It is a mutable bean, and the copy
 * constructor takes every field, so a view can keep a separate snapshot to change. It also carries
 * a static string decoder keyed by its caller.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

public final class CalcViewState {
   private String text = null;
   private boolean editable;
   private boolean ready;
   private float scale;
   private CalculatorError error;
   private boolean fixed;
   private boolean wrap;
   private boolean enabled;
   private boolean selected;
   /**
    * Shared by the precision and width accessors; NaN by default.
    */
   private float precision;

   public boolean isSelected() {
      return this.selected;
   }

   public boolean isFixed() {
      return this.fixed;
   }

   public boolean isEditable() {
      return this.editable;
   }

   public void setText(String text) {
      this.text = text;
   }

   public boolean isReady() {
      return this.ready;
   }

   public void setPrecision(float precision) {
      this.precision = precision;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public String getText() {
      return this.text;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public void setFixed(boolean fixed) {
      this.fixed = fixed;
   }

   public CalculatorError getError() {
      return this.error;
   }

   public float getPrecision() {
      return this.precision;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }

   public boolean isWrap() {
      return this.wrap;
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   public void setError(CalculatorError error) {
      this.error = error;
   }

   public float getScale() {
      return this.scale;
   }

   public void setWrap(boolean wrap) {
      this.wrap = wrap;
   }

   /**
    * Defaults: enabled, scale 1.0, no error, NaN precision, every other flag false and text null.
    */
   public CalcViewState() {
      this.fixed = false;
      this.enabled = true;
      this.error = null;
      this.wrap = false;
      this.precision = Float.NaN;
      this.editable = false;
      this.ready = false;
      this.selected = false;
      this.scale = 1.0F;
   }

   /**
    * Copies field by field; text and error are copied as references, so both snapshots point to
    * the same error object.
    */
   public CalcViewState(CalcViewState source) {
      this.text = source.text;
      this.fixed = source.fixed;
      this.enabled = source.enabled;
      this.error = source.error;
      this.wrap = source.wrap;
      this.precision = source.precision;
      this.editable = source.editable;
      this.ready = source.ready;
      this.selected = source.selected;
      this.scale = source.scale;
   }

   // Decodes an obfuscated string keyed by the calling method and class names.
   public static String xorDecode(Object encoded) {
      StackTraceElement caller;
      // The key is the calling method's name followed by its class name, read from a fresh stack
      // trace at index 1, so the output depends on which method calls this.
      String key = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getClassName()).insert(0, caller.getMethodName()).toString();
      int lastKeyIndex = key.length() - 1;
      String text = (String)encoded;
      int length = text.length();
      char[] chars = new char[length];
      int index = length - 1;
      int keyIndex = lastKeyIndex;
      // Walks the text from the end in pairs. The later char of each pair is XORed with the
      // current key char and 0x12, the earlier one with the same key char and 0x77. The key index
      // then steps back one and wraps to the key's end. For a 5-char input, positions 4 and 3 use
      // the key's last char, 2 and 1 the one before it, and 0 the next, ending at the break.
      while(index >= 0) {
         int previous = index - 1;
         chars[index] = (char)(text.charAt(index) ^ key.charAt(keyIndex) ^ 0x12);
         if (previous < 0) {
            break;
         }

         char decoded = (char)(text.charAt(previous) ^ key.charAt(keyIndex) ^ 0x77);
         index = previous - 1;
         keyIndex--;
         chars[previous] = decoded;
         if (keyIndex < 0) {
            keyIndex = lastKeyIndex;
         }
      }

      return new String(chars);
   }

   // The width the content wraps at (NaN: no wrapping).
   public float getWidth() {
      // Reads the same field as getPrecision, so setWidth and setPrecision overwrite each other.
      return this.precision;
   }

   public void setWidth(float width) {
      this.precision = width;
   }
}
