/*
 * Writes the given files into one zip archive at outputPath, each stored flat under its name after
 * the last slash. Any error is printed and swallowed, so the caller cannot tell a partial archive
 * from a full one.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
   private final String[] sourcePaths;
   private final String outputPath;

   public ZipArchiver(String[] sourcePaths, String outputPath) {
      this.sourcePaths = sourcePaths;
      this.outputPath = outputPath;
   }

   public void compress() {
      try {
         FileOutputStream fileOut = new FileOutputStream(this.outputPath);
         ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(fileOut));
         try {
         byte[] buffer = new byte[2048];
         String[] paths = this.sourcePaths;
         int count = paths.length;

         for(int index = 0; index < count; ++index) {
            String path = paths[index];
            FileInputStream fileIn = new FileInputStream(path);
            BufferedInputStream in = new BufferedInputStream(fileIn, 2048);
            try {
            // Dropping directories means two sources with the same file name give a duplicate
            // entry, which ZipOutputStream rejects with an exception that ends the loop.
            zipOut.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf("/") + 1)));

            while(true) {
               int read = in.read(buffer, 0, 2048);
               if(read == -1) {
                  break;
               }

               zipOut.write(buffer, 0, read);
            }
            } finally {
               in.close();
            }
         }
         } finally {
            // Closing writes the zip's central directory, so it runs even when a file fails.
            zipOut.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
