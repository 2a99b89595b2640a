package JaldaTia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Accepts log files and directories
class CmdCTRLClosure extends FileFilter{
	public boolean accept(File f){
		String filename = f.getName().toLowerCase();
		return filename.endsWith("log")||f.isDirectory();
	
	} 
	
	public String getDescription(){ 
		return "\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb"; 
	} 
}
