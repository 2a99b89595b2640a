/*
 * Non-modal progress dialog for one DCC transfer: DCC sets the message and the bar as bytes move,
 * and setEnableOK switches from CANCEL to OK when the transfer ends. Both buttons report to the
 * listener given to addActionListener.
 */
package JaldaTia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class DccDialog extends JDialog{
	
	private JProgressBar bar;
	private JButton ok,cancel;
	private JLabel sended,message;
	private int mode;

	DccDialog(JFrame parent,String title,String nick,String fileName,long size,int mode){

		// false makes the dialog non-modal, so show returns and the transfer thread keeps running.
		super(parent,title,false);
		//終了の処理
		addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					dispose();
				}
			});
		this.mode = mode;
		initGUI(nick,fileName,size);
	}
	
	private void initGUI(String nick,String fileName,long size){
	
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		//ダイアログの中央部分にあるコンペネントをまとめる
		Container p = new JPanel();
		p.setLayout(new GridLayout(4,1));
		
		//メッセージ表示
		message = new JLabel();
		message.setFont(SystemData.systemFont);
		message.setForeground(Color.black);
		message.setBorder(BorderFactory.createEtchedBorder());
		
		//送信先・受信先
		JLabel s = new JLabel();
		s.setFont(SystemData.systemFont);
		s.setForeground(Color.black);
		if(mode == DCC.SEND)
			s.setText("送信者: " + nick);
		else
			s.setText("受信者: " + nick);

		//ファイル名
		JLabel n = new JLabel("ファイル名: " + fileName);
		n.setFont(SystemData.systemFont);
		n.setForeground(Color.black);

		//何バイト送信し終わったか
		sended = new JLabel("(" + "0kBytes/" + size/1000 + "kBytes)");
	
		//プログレスバー
		bar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
		bar.setValue(0);
		
		//ボタン
		Container b = new JPanel();
		ok = new JButton("OK");
		// OK starts disabled; only setEnableOK(true) turns it on.
		ok.setEnabled(false);
		cancel = new JButton("CANCEL");
		b.add(ok);
		b.add(cancel);

		p.add(s);
		p.add(n);
		p.add(sended);
		p.add(bar);

		c.add(message,"North");
		c.add(p,"Center");
		c.add(b,"South");

		setResizable(false);
	}

	public void setMessage(String s){
		message.setText(s);
	}

	public void setBar(int n,int total){
		// Scales to 0..100 in long arithmetic so that 100*n cannot overflow an int; for example,
		// 2048 of 8192 gives 25 and the label "(2kBytes/8kBytes)". A total of 0 shows a full bar.
		bar.setValue(total > 0 ? (int)(100L*n/total) : 100);
		sended.setText("(" + n/1000 + "kBytes/" + total/1000 + "kBytes)");
	}

	public void addActionListener(ActionListener e){
		ok.addActionListener(e);
		cancel.addActionListener(e);
	}

	public void setEnableOK(boolean flag){
		ok.setEnabled(flag);
		// Once called, exactly one button is enabled: CANCEL during the transfer and OK after it.
		cancel.setEnabled(!flag);
	}

	public int getMode(){
		return mode;
	}
}
