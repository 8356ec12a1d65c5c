/*
 * Builds the body of an alert mail from a template file and a comma-separated list of field names.
 * The constructor reads the file and fills its %name% placeholders with localized headings and a
 * block of generated rows, one per field. It keeps the result for getContent. In HTML mode each
 * field becomes a two-cell table row, otherwise a "label : value" text line, and each row's value
 * holds a %field% placeholder that stays in the result. The two static row patterns are built
 * once, and after that they are only read.
 */
package com.calvodex.itsf.common.alert.notification;

import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.itsf.common.alert.constant.AlertConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationMailTemplate
{

   private static final Logger LOGGER = Logger.getLogger(NotificationMailTemplate.class.getName());
   private String content;
   private boolean isHTML;

   /**
    * HTML row pattern. %key% becomes the localized label and %value% becomes a %field%
    * placeholder.
    */
   private static StringBuilder messageBuilder = new StringBuilder();
   /**
    * Plain-text row pattern, filled the same way as the HTML one.
    */
   private static StringBuilder plainText = new StringBuilder();

   static
   {
      messageBuilder.append("<tr>");
      messageBuilder.append("<td width=\"23%\" style=\"font-family:Gotham, 'Verdana',Helvetica Neue, Helvetica, Arial, sans-serif;font-size:11px;line-height:22px;border-bottom:1px solid #e4e4e4;border-right:1px solid #e4e4e4;padding-left:10px;color:#000;\">%key%</td>");
      messageBuilder.append("<td width=\"77%\" style=\"font-family:Gotham, 'Verdana',Helvetica Neue, Helvetica, Arial, sans-serif;font-size:11px;line-height:22px;border-bottom:1px solid #e4e4e4;border-right:1px solid #e4e4e4;padding-left:10px;\">%value%</td>");
      messageBuilder.append("</tr>");
      
      plainText.append("%key% : %value%");
   }

   public NotificationMailTemplate(String fileName, String mailContent, boolean isHtml) throws Exception
   {
      // Must be set before loadContent runs, because it decides both how lines are joined and
      // which row pattern is used.
      this.isHTML = isHtml;
      this.content = loadContent(fileName, mailContent);
   }

   private String loadContent(String fileName, String mailContent) throws Exception
   {
      BufferedReader reader = null;
      StringBuffer buffer = new StringBuffer();
      // The file name is appended to the fixed location as plain text, with no separator added.
      String templateFile = AlertConstants.NotificationConstants.ALERT_MAIL_CONTENT_LOCATION + fileName;
      String content = null;
      try
      {

         reader = new BufferedReader(new FileReader(templateFile));
         String templateString;
         while ((templateString = reader.readLine()) != null)
         {
            buffer.append(templateString);
            // HTML lines are joined with nothing between them, while plain text keeps one newline
            // after each line.
            if(!isHTML){
               buffer.append("\n");
            }
         }

         content = updateI18NStringsforRpt(buffer.toString(), mailContent, isHTML);
      }
      catch (IOException e)
      {
         // On a read failure the error is only logged and content stays null, so getContent
         // returns null.
         LOGGER.log(Level.INFO, "Exception while getting file for mail template : ", e);
      }
      finally
      {
         if (reader != null)
         {
            try
            {
               reader.close();
            }
            catch (IOException e)
            {
               LOGGER.log(Level.INFO, "Exception while closing file reader :  ", e);
            }
         }
      }
      return content;
   }

   /**
    * If a bundle lookup throws, the map entries already added are kept and substitution still runs
    * after the catch. Placeholders without an entry stay in the mail as written.
    */
   private static String updateI18NStringsforRpt(String content, String mailContent, boolean isHTML) throws Exception{
      ADSResourceBundle rb = I18N.getInstance().getBundle();
      Map<String,String> map = new HashMap<String,String>();
      try{
         map.put("AlertMailH1", rb.getString("itsf.alert.mail.head1"));
         map.put("AlertMailH2", rb.getString("itsf.alert.mail.head2"));
         map.put("AlertMailH3", rb.getString("itsf.alert.mail.head3"));
         map.put("AlertMailH4", rb.getString("itsf.alert.mail.head4"));
         map.put("AlertMailH5", rb.getString("itsf.alert.mail.head5"));
         map.put("AlertMailH55", rb.getString("itsf.alert.mail.head55"));
         map.put("AlertMailH6", rb.getString("itsf.alert.mail.head6"));
         map.put("AlertMailH7", rb.getString("HOSTNAME"));
         map.put("AlertMailH8", rb.getString("TIME"));
         map.put("AlertMailF1", rb.getString("itsf.alert.mail.foot1"));
         
         // A null or blank field list gives an empty DYNAMIC_CONTENT, which removes that
         // placeholder from the mail.
         if (mailContent != null && !mailContent.trim().isEmpty())
         {
            if (isHTML)
            {
               map.put("DYNAMIC_CONTENT", getDataForMessage(rb,mailContent));
            }
            else
            {
               map.put("DYNAMIC_CONTENT", getPlainMessage(rb,mailContent));
            }   
         }else{
            map.put("DYNAMIC_CONTENT", "");
         }

      }catch(Exception e){
         LOGGER.log(Level.INFO, "Exception while updating I18N strings in mail content : ",e);
      }
      return replaceStringsFromMap(content, map);
   }
   /**
    * Each field is trimmed and labelled with its bundle string, or with the field name itself if
    * the lookup throws. Example: "HOSTNAME, TIME" gives two rows labelled from the bundle, with
    * value cells holding %HOSTNAME% and %TIME%, each row followed by a newline.
    */
   private static String getDataForMessage(ResourceBundle rb, String getMailContent)
   {
      StringBuilder finalString = new StringBuilder();
      try
      {
         String messagePattern = getMailContent;

         String appendString = messageBuilder.toString();
         for (String field : messagePattern.split(","))
         {
            field = field.trim();
            String replacedValue;
            try
            {
                replacedValue =  rb.getString(field);
            }
            catch (Exception e)
            {
               replacedValue = field;
            }
            String output = appendString.replaceAll("\\%key\\%", replacedValue);
            // quoteReplacement keeps any $ or backslash in the field name literal.
            output = output.replaceAll("\\%value\\%", "%" + Matcher.quoteReplacement(field) + "%");
            finalString.append(output);
            finalString.append("\n");
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.INFO, "Exception while replacing strings in mail content : ", e);
      }
     
      return finalString.toString();
   }
   
   /**
    * Same loop as getDataForMessage but with the plain pattern, so "TIME" gives a line of the form
    * "<label> : %TIME%".
    */
   private static String getPlainMessage(ResourceBundle rb, String getMailContent)
   {
      StringBuilder finalString = new StringBuilder();
      try
      {
         String messagePattern = getMailContent;

         String appendString = plainText.toString();
         for (String field : messagePattern.split(","))
         {
            field = field.trim();
            String replacedValue;
            try
            {
                replacedValue =  rb.getString(field);
            }
            catch (Exception e)
            {
               replacedValue = field;
            }
            String output = appendString.replaceAll("\\%key\\%", replacedValue);
            output = output.replaceAll("\\%value\\%", "%" + Matcher.quoteReplacement(field) + "%");
            finalString.append(output);
            finalString.append("\n");
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.INFO, "Exception while replacing strings in plain mail content : ", e);
      }
     
      return finalString.toString();
   }
   
   /**
    * Replaces each %word% token (letters, digits, underscore) with its map value and writes
    * unknown names back unchanged. Inserted text is not scanned again, so the %field% tokens
    * inside DYNAMIC_CONTENT survive. Example: "%AlertMailF1% %X%", with only AlertMailF1 mapped,
    * keeps "%X%".
    */
   private static String replaceStringsFromMap(String content, Map<String,String> map){
      StringBuffer sb= new StringBuffer();
      Pattern findPattern = Pattern.compile("\\%(\\w+)\\%");
      Matcher m = findPattern.matcher(content);
      while (m.find()) {
         String toBeReplaced = m.group(1);
         Object replacement = map.get(toBeReplaced);
         if(replacement == null){
            replacement = m.group(0);
         }
         // Quoting makes $ and backslashes in the values literal rather than group references.
         m.appendReplacement(sb, Matcher.quoteReplacement((String)replacement));
      }
      m.appendTail(sb);
      return sb.toString();
   }
   
   public String getContent()
   {
      return content;
   }
}
