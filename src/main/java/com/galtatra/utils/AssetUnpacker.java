/*
 * Copies the app's bundled assets into a target directory, using a version.hash file to decide
 * whether existing copies must be replaced. unpackAssets first makes sure the target is a
 * directory. It then compares the hash in the assets with the hash in the directory, byte by byte,
 * and passes the result to copyAsset. copyAsset reads a version.info listing and copies each named
 * asset. It overwrites existing files when the hashes differ or no copied hash exists, and
 * otherwise only fills in files that are missing.
 */
package com.galtatra.utils;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUnpacker {
	public static void unpackAssets(AssetManager assetManager, File writeToDirectory) throws IOException {
		if(!writeToDirectory.exists()) {
			writeToDirectory.mkdirs();
		} else if(writeToDirectory.exists() && !writeToDirectory.isDirectory()) {
			// A plain file with the target's name is replaced by a directory. mkdir is enough here
			// because that file's parent already exists.
			writeToDirectory.delete();
			writeToDirectory.mkdir();
		}
		
		/* do assets need to be copied? */
		boolean overwriteOldAssets = true;
		
		final String hashInfoFilename = "version.hash";
		/* does hash file exist in directory? */
		File versionHashInfo = new File(writeToDirectory, hashInfoFilename);
		if(versionHashInfo.exists()) {
			InputStream assetVersion = null;
			InputStream writeDirectoryVersion = null;
			try {
				assetVersion = new BufferedInputStream(assetManager.open(hashInfoFilename));
				writeDirectoryVersion = new BufferedInputStream(new FileInputStream(versionHashInfo));
				
				// Overwriting is turned off only when both hash files have exactly the same bytes.
				overwriteOldAssets = !compareBinaryStreams(assetVersion, writeDirectoryVersion);
			} finally {
				if(assetVersion != null) {
					assetVersion.close();
					writeDirectoryVersion.close();
				}
			}
		}
		
		copyAsset(assetManager, writeToDirectory, overwriteOldAssets);
	}
	
	private static void copyAsset(AssetManager assetManager, File writeDirectory, boolean overwriteFiles) throws IOException {
		BufferedReader fileListing = null;
		InputStream assetInputStream = null;
		OutputStream fileOutputStream = null;
		File outputFile = null;
		
		try {
			// version.info is expected to list one asset path per line, relative to the assets
			// root.
			fileListing = new BufferedReader(new InputStreamReader(assetManager.open("version.info")));
			
			String currentFile;
			while((currentFile = fileListing.readLine()) != null) {
				/* does the line begin with a slash? */
				if(currentFile.charAt(0) == '/') {
					// A leading slash is removed so the path resolves inside writeDirectory and
					// the asset root; for example, "/fonts/a.ttf" becomes "fonts/a.ttf".
					currentFile = currentFile.substring(1);
				}
				
				outputFile = new File(writeDirectory, currentFile);
				/* if not overwriting and file exists; skip */
				if(!overwriteFiles && outputFile.exists()) {
					continue;
				}
				/* ensure parent directories exist */
				outputFile.getParentFile().mkdirs();
				
				assetInputStream = assetManager.open(currentFile);
				fileOutputStream = new FileOutputStream(outputFile);
				
				try {
					copy(assetInputStream, fileOutputStream);
				} catch(IOException e) {
					// A partly written file is deleted before the error is thrown again. This way
					// a later run finds it missing and copies it again, even when overwriting is
					// off.
					if(outputFile != null) {
						outputFile.delete();
					}
					throw e;
				} finally {
					if(assetInputStream != null) {
						assetInputStream.close();
					}
					if(fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
			}
		} finally {
			// Closes whatever streams are still referenced when a failure happens between opening
			// them and entering the inner try.
			if(assetInputStream != null) {
				assetInputStream.close();
			}
			if(fileOutputStream != null) {
				fileOutputStream.close();
			}
			if(fileListing != null) {
				fileListing.close();
			}
		}
	}
	
	/**
	 * Deletes depth-first and stops at the first child that fails, returning false and leaving the
	 * rest in place.
	 */
	private static boolean deleteDirectory(File directory) {
		if(directory.isDirectory()) {
			for(File subfile : directory.listFiles()) {
				if(!deleteDirectory(subfile)) {
					return false;
				}
			}
		}
		return directory.delete();
	}
	private static void copy(InputStream inStream, OutputStream outStream) throws IOException {
		byte buffer[] = new byte[1024];
		int lineLength;
		// Copies in chunks of up to 1024 bytes and writes only the count read each time, until
		// read returns -1.
		while((lineLength = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, lineLength);
		}
	}
	/**
	 * Returns true only when both streams end at the same point. For example, "ab" and "abc" reach
	 * -1 against 'c' on the third read, which gives false.
	 */
	private static boolean compareBinaryStreams(InputStream stream1, InputStream stream2) throws IOException {
		int stream1Read, stream2Read;
		/* read until both streams end or there's a difference */
		do{
			stream1Read = stream1.read();
			stream2Read = stream2.read();
		} while(stream1Read >= 0 && stream1Read == stream2Read);
		
		return stream1Read == stream2Read;
	}
}
