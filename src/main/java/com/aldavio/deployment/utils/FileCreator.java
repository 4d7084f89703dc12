/*
 * Writes test files to disk. createFile fills a file named "<size>MB" in the shared folder with
 * that many 1 MB blocks of zeros. createEmptyFiles makes 1000 empty files named test0 to test999
 * in a fixed directory, and main runs only createEmptyFiles.
 */
package com.aldavio.deployment.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a production class. Creates large files of a given size in MB, and batches of empty files.
 *
 */
public class FileCreator
{
    public static String DEFAULT_PATH = "C:\\Portware\\data\\tmp\\rmi";
    
    /**
     * This field is static, so every constructor call overwrites it for all instances; the last
     * one constructed decides where createFile writes.
     */
    public static String folder = "C:\\RMI_TEMP";
  
    public static String[] fileSizeArrInMB = { "250" };

    /**
     * 1 << 20 is 1,048,576 bytes, zero-filled, written once per requested MB.
     */
    public static byte []  OneMBByteArr = new byte[1 << 20];
    
    public FileCreator(String folderPath){
        folder = folderPath;
        
    }
    
    public FileCreator()
    {
        folder = DEFAULT_PATH;
    }

    public static void main(String[] args) throws IOException
    {
        createEmptyFiles();
    }
    
    public static void createEmptyFiles() throws IOException
    {
        File extFolder = new File("C:\\guest\\PORTWARE\\data\\workspace\\ext");
        for(int i = 0; i < 1000; i++){
            
            new File(extFolder, "test"+i).createNewFile();
        }

    }
    
    public  void createFile(final String fileSize) throws IOException { 

        int size = 0;
        try
        {
            size = Integer.parseInt(fileSize);
        }
        catch (final NumberFormatException ex)
        {
            System.out.println("Illegal Argument " + fileSize);
            // A non-numeric size is printed and the NumberFormatException is rethrown.
            throw ex;
        }

        final File file = new File(folder, fileSize + "MB");
        // An existing file is left untouched, whatever its size.
        if (file.exists())
        {
            System.out.println("File " + file.getAbsolutePath() + " already exists");
            return;
        }

        file.createNewFile();
        BufferedOutputStream os = null;
        try
        {
          os = new BufferedOutputStream(new FileOutputStream(file));
       
            
            // Example: "250" gives 250 writes, or 262,144,000 bytes; a size of zero or below
            // leaves an empty file.
            for(int i = 0; i < size; i++){
               os.write(OneMBByteArr);
                
            }
            System.out.println("Created File " + file.getAbsolutePath());

        }
        catch (final IOException ex)
        {

            System.out.println("Error in creating file of size " + fileSize);
            throw ex;
        }
        finally
        {
            if (os != null)
            {
                // Errors while flushing or closing are swallowed, so an exception from the write
                // loop is the one that propagates.
                try
                {
                    os.flush();
                    os.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

   
}
