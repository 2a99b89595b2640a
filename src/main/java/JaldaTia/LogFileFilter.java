/*
 * Lets a file chooser list directories and files whose names, lowercased, end in "log".
 */
package JaldaTia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Accepts log files and directories
class LogFileFilter extends FileFilter{
	public boolean accept(File f){
		String filename = f.getName().toLowerCase();
		return filename.endsWith("log")||f.isDirectory();
	
	} 
	
	public String getDescription(){ 
		return "ログファイル";
	} 
}
