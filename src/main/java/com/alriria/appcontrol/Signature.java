/*
 * Wraps a Signature element and exposes its value attribute, which a caller may overwrite through
 * setValue.
 */
package com.alriria.appcontrol;

import com.alriria.util.XmlNode;

import org.w3c.dom.Element;

public class Signature extends XmlNode {

   private static final String LOG_TAG = "Signature";
   public static final String ELEMENT_NAME = "Signature";

   private static final String VALUE_ATTRIBUTE = "value";

   private String value;
   
   public Signature(Element element) {
      super(element);
      parseChildNodes(element);
      parse(element);
   }
   
   /**
    * An absent attribute leaves value as an empty string.
    */
   private void parse(Element element) {
      this.value = element.getAttribute(VALUE_ATTRIBUTE);
   }
   
   /**
    * Any child element handed here is ignored, so only the value attribute is kept.
    */
   @Override
   protected void onParseChildElement(Element element, String nodeName) {
   }

   /**
    * Get the value
    * @return the value
    */
   public String getValue() {
      return value;
   }

   /**
    * Set the value
    * @param value new value to assign
    */
   public void setValue(String value) {
      this.value = value;
   }

}
