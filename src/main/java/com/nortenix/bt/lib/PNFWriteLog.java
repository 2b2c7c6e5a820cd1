/*
 * Writes timestamped text lines to a log file under a "PNF_Contents/Log" folder in external
 * storage, all through static state. initLog must run first because it sets LogFile; Log,
 * resetLogFile and deleteLogFile all use that field. Each Log call opens the file in append mode,
 * writes one line, closes it and counts the line in writeCount. I/O errors are printed and never
 * thrown to the caller.
 */
package com.nortenix.bt.lib;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PNFWriteLog {
	public static File LogFile;
	public static int writeCount=0;
	
	public static void initLog(){
		
		writeCount = 0;
		
		
		// mkdirs creates missing parents, so both folders exist after these two steps unless
		// creation fails, which is not checked.
		File PNFContentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PNF_Contents");
		if(!PNFContentFolder.exists()){
			PNFContentFolder.mkdirs();
		}
		
		File PNFLogFolder= new File(PNFContentFolder, "Log");
		if(!PNFLogFolder.exists()){
			PNFLogFolder.mkdirs();
		}		
		
		SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date currentDate = new Date();
		String currentTime = currentDateFormat.format(currentDate);
		
		
		// The name carries the second-resolution start time, so calls to initLog in different
		// seconds give different files.
		LogFile = new File(PNFLogFolder, "pnf_log_"+currentTime+".txt");
		
	}
	
	public static void resetLogFile(){
		try {
			// Opening without append and closing at once truncates the file to zero length.
			new FileWriter(LogFile, false).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCount = 0;
	}
	
	public static void deleteLogFile(){
		LogFile.delete();
	}
	
	public static void Log(String func, String message){
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Opening and closing the file on every call keeps no handle open between lines.
			FileWriter writer = new FileWriter(LogFile, true);
			writer.write(timeFormat.format(new Date()) + " " + func + " : " + message + "\n");
			writer.close();
			// Only counts lines whose write and close did not throw.
			writeCount++;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void Log(String func, String message, Exception ex){
		// The exception is added through its toString, so only its class and message are logged,
		// not its stack trace.
		Log(func, message + " : " + ex);
	}
	
}
