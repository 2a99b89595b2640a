package JaldaTia;

import java.awt.Color;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ChatArea extends JTextArea{
	private JScrollPane textView;
	private JScrollBar scroll;

	private String CRLF = SystemData.CRLF;
	private boolean lock = false;  // scroll lock
	
	public ChatArea(int rows, int cols){
		super(rows,cols);

		this.setLineWrap(true);
		this.setEditable (false);

		textView = new JScrollPane(this);
		textView.setBackground(Color.white);

		scroll = textView.getVerticalScrollBar();

		this.setDoubleBuffered(true);
		this.setAutoscrolls(true);
		
		this.lock(lock);
	}
	
	public JScrollPane getJScrollPane(){
		return textView;
	}

	/**
	 * Appends a line and scrolls to the end unless locked
	 */
	public void display(String text){
		append( text + CRLF);
		if(!lock){
			scroll.setValue(scroll.getMaximum());
			repaint();
		}
	}

	public void clear(){
		setText("");
	}	
	
	/**
	 * Scrolls to the end unless locked
	 */
	public void dispLastText(){
		if(!lock){
			scroll.setValue(scroll.getMaximum());
			repaint();
		}
	}	
	
	/**
	 * Sets the scroll lock
	 */
	public void lock(boolean flg){
		lock = flg;
		this.setAutoscrolls(flg);
		if(flg){
			scroll.setBackground(new Color(0, 0, 0));
		}else{
			scroll.setBackground(new Color(200, 200, 200));
		}
	}	
	
	/**
	 * Returns the scroll lock
	 */
	public boolean isLock(){
		return lock;
	}	
}
