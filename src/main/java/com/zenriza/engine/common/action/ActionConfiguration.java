/*
 * Loads an action configuration from XML, given as a file, a stream or a DOM node, and binds it
 * with JAXB into a list of actions, each with a class name and name/value properties. configure()
 * then merges those properties into a static map keyed by class name, which getOverloadValue
 * reads. Lookups return null until some instance has been configured. The map is shared by every
 * instance, so configuring several instances merges their entries.
 */
package com.zenriza.engine.common.action;

import com.drarara.xdi.engine.common.CommonUtils;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Field access lets JAXB bind the private fields directly, without getters or setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "actionConfiguration")
@SuppressWarnings("hiding")
public class ActionConfiguration {

   private static Logger logger = LogManager.getLogger(ActionConfiguration.class);

   /**
    * Each action element becomes one entry; the list stays null when there are none, which
    * configure tolerates.
    */
   @XmlElement(name = "action")
   private List<Action> actions;

   @XmlAccessorType(XmlAccessType.FIELD)
   public static class ActionProperty {

      @XmlAttribute(name = "name", required = true)
      private String name;
      /**
       * When the value attribute is absent, null is stored for the name, so a lookup cannot tell
       * it apart from a missing property.
       */
      @XmlAttribute(name = "value", required = false)
      private String value;

   }

   @XmlAccessorType(XmlAccessType.FIELD)
   public static class Action {

      @XmlAttribute(name = "className", required = true)
      private String className;
      @XmlElement(name = "property")
      private List<ActionProperty> properties;

   }

   public static ActionConfiguration getActionConfiguration(File file)
         throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
      // The stream is closed in finally, even when unmarshalling throws.
      InputStream is = null;
      try {
         is = new FileInputStream(file);

         return ActionConfiguration.getActionConfiguration(is);
      } finally {
         if (is != null) {
            is.close();
         }
      }
   }

   public static ActionConfiguration getActionConfiguration(InputStream is) throws TransformerFactoryConfigurationError {

      return JAXB.unmarshal(is, ActionConfiguration.class);

   }

   /**
    * Serializes the node to bytes and unmarshals them back; both directions use the default
    * charset, so the bytes round-trip consistently.
    */
   public static ActionConfiguration getActionConfiguration(Node node) throws TransformerFactoryConfigurationError, TransformerException, IOException {
      Transformer transformer = CommonUtils.getSafeTransformer();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
      transformer.transform(new DOMSource(node), new StreamResult(osw));
      // Closing the writer flushes buffered characters before toByteArray reads them; without it
      // the XML could be truncated.
      osw.close();
      baos.close();

      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());
      return JAXB.unmarshal(isr, ActionConfiguration.class);

   }

   /**
    * Guards one instance only; other instances still merge into the shared map.
    */
   boolean already = false;

   // <class,<name,values>
   static Map<String, Map<String, String>> overrideProperties = new HashMap<String, Map<String, String>>();

   /**
    * Returns null when the class is unknown, the property is absent, or its stored value is null.
    */
   public static String getOverloadValue(String className, String property) {
      Map<String, String> map = overrideProperties.get(className);
      if (map != null) { return map.get(property); }
      return null;
   }

   public void configure() {
      if (!already) {
         // Set before the null check, so an instance without actions also counts as configured.
         already = true;

         if (actions == null) { return; }
         for (Action action : actions) {
            if (action.className != null) {
               Map<String, String> map = overrideProperties.get(action.className);

               if (map == null) {
                  map = new HashMap<String, String>();
                  overrideProperties.put(action.className, map);
               }

               if (action.properties != null) {
                  for (ActionProperty prop : action.properties) {
                     // Later entries win: actions for class A setting x to 1 and then to 2 leave
                     // getOverloadValue("A", "x") returning "2".
                     map.put(prop.name, prop.value);
                  }
               }

            }

         }

      }

   }

}
