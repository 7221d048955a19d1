/*
 * Converts Serializable objects to and from text by Java serialization, writing each byte as two
 * letters so the result is plain text; deserialize and serialize wrap the codec pair hexToBytes
 * and bytesToHex.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class SerializationUtils {
   // Each byte is stored as two letters 'a'..'p', high nibble first.
   public static byte[] hexToBytes(String text) {
      byte[] bytes = new byte[text.length() / 2];

      for(int index = 0; index < text.length(); index += 2) {
         int byteIndex = index / 2;
         // Example: "dm" gives ('d'-97)<<4 = 48 plus ('m'-97) = 12, byte 60; the compound += casts
         // the sum back to byte.
         bytes[byteIndex] = (byte)(text.charAt(index) - 97 << 4);
         bytes[byteIndex] += text.charAt(index + 1) - 97;
      }

      return bytes;
   }

   public static Object deserialize(String text) throws IOException {
      if(text != null && text.length() != 0) {
         try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(hexToBytes(text));
            // Null, empty or undecodable text, or an unknown class, all yield null.
            return new ObjectInputStream(byteIn).readObject();
         } catch (Exception e) {
            return null;
         }
      }

      return null;
   }

   public static String serialize(Serializable value) throws IOException {
      if(value == null) {
         // Null input gives an empty string while a failed write gives null, and deserialize maps
         // the empty string back to null.
         return "";
      }

      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
         objectOut.writeObject(value);
         objectOut.close();
         return bytesToHex(byteOut.toByteArray());
      } catch (Exception e) {
         return null;
      }
   }

   public static String bytesToHex(byte[] bytes) {
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < bytes.length; ++index) {
         // Masking with 15 drops sign extension: byte -1 becomes 'p','p'.
         buffer.append((char)((bytes[index] >> 4 & 15) + 97));
         buffer.append((char)((bytes[index] & 15) + 97));
      }

      return buffer.toString();
   }
}
