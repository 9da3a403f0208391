/*
 * Two static file helpers: copyFile copies a whole file from one stream to another through their
 * channels, and deleteDirectory walks a directory tree and deletes the plain files it finds.
 */
package com.cyvelio.android.goodpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {

    FileChannel fromChannel = null;
    FileChannel toChannel = null;
    try {
        fromChannel = fromFile.getChannel();
        toChannel = toFile.getChannel();
        // Copies from position 0 to the source size, so the whole source file is written to the
        // target.
        fromChannel.transferTo(0, fromChannel.size(), toChannel);
        
    } finally {
        // The nested finally closes the target channel even when closing the source channel
        // throws.
        try {
            if (fromChannel != null) {
                fromChannel.close();
            }
        } finally {
            if (toChannel != null) {
                toChannel.close();
            }
        }
    }
}
 
/**
 * Only plain files are deleted; the directories, path included, stay in place, and it returns true
 * in every case.
 */
static public boolean deleteDirectory(File path) {
		if( path.exists() ) {
		      File[] files = path.listFiles();
		      if (files == null) {
		          return true;
		      }
		      for(int i=0; i<files.length; i++) {
		         if(files[i].isDirectory()) {
		             // Recursion reaches files at every depth of the tree.
		             deleteDirectory(files[i]);
		         }
		         else {
		             files[i].delete();
		         }
		      }
		    }
		return( true );
	}

}
