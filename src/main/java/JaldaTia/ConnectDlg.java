/*
 * Dialog for editing the connection settings held in SystemData. initGUI builds seven label and
 * field rows, loadData fills them from sysData, and on OK checkData validates the fields before
 * setData rewrites the settings file. The file keeps its part from "channelstart" onward, so only
 * the seven key lines are replaced. showDlg returns true only when validation and the write both
 * succeeded.
 */
package JaldaTia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//
//接続設定変更用のダイアログ
//

public class ConnectDlg extends JDialog implements ActionListener {
	
	private JLabel attention;
	private JLabel[] labels;
	private JTextField[] textFields;
	private JButton okButton,cancelButton;
	private Font textFont;
	private SystemData sysData;
	/**
	 * Set true only by a successful OK; showDlg reads it after show returns.
	 */
	boolean ok = false;

	private final String[] labelName ={
	    "サーバ",
	    "ポート",
	    "ニックネーム",
	    "パスワード",
	    "ログイン名",
	    "本名",
	    "ユーザ情報"
	};
	/**
	 * Indices into labelName, labels and textFields, so they must follow the order of labelName;
	 * for example, PORT 1 is "ポート".
	 */
	private int SERVER = 0;
	private int PORT = 1;
	private int NICK = 2;
	private int PASS = 3;
	private int LOGIN = 4;
	private int REAL = 5;
	private int USERINFO = 6;

	private int propertyNum;

	private final String CRLF = SystemData.CRLF;

	ConnectDlg(JFrame frame,SystemData data,boolean flag){
	   super(frame,"接続設定",flag);

	   sysData = data;
	   initGUI();
	   loadData();
	}

	//
	//設定変更ダイアログを作成する
	//
	private void initGUI(){
	    
	    Container c = getContentPane();
	    
	    setResizable(false); 	//サイズ変更不可能に
	    
	    Font font = sysData.getFont();
	    // Seven rows, one per labelName entry; both GridLayouts use the same count, so each label
	    // lines up with its field.
	    labels = new JLabel[7];
	    textFields = new JTextField[7];
	    Container labelPanel = new JPanel();
	    Container fieldPanel = new JPanel();
	    labelPanel.setLayout(new GridLayout(7,1));
	    fieldPanel.setLayout(new GridLayout(7,1));
	    
	    for(int i = 0; i < 7; i++){
		labels[i] = new JLabel(labelName[i]);
		labels[i].setForeground(Color.black);
		labels[i].setFont(sysData.getFont());
		textFields[i] = new JTextField(15);
		textFields[i].setFont(font);
		labelPanel.add(labels[i]);
		fieldPanel.add(textFields[i]);
	    }
	    
	    //ボタンを作成
	    okButton = new JButton("OK");
	    okButton.setMnemonic('o');
	    okButton.addActionListener(this);
	    cancelButton = new JButton("Cancel");
	    cancelButton.setMnemonic('c');
	    cancelButton.addActionListener(this);
	    
	    Container buttonPanel = new JPanel();
	    buttonPanel.add(okButton);
	    buttonPanel.add(cancelButton);
	    
	    attention = new JLabel("接続の設定をしてください。");
	    attention.setForeground(Color.black);
	    attention.setBorder(BorderFactory.createEtchedBorder());
	    attention.setFont(font);
	    
	    // The string constraints are BorderLayout positions, the default layout of a JDialog
	    // content pane.
	    c.add(attention,"North");
	    c.add(labelPanel,"West");
	    c.add(fieldPanel,"Center");
	    c.add(buttonPanel,"South");
	}
	
	//
	//現在の設定を読み込む
	//
	private void loadData(){
	    textFields[NICK].setText(sysData.getNick());
	    textFields[PASS].setText(sysData.getPassword());
	    textFields[REAL].setText(sysData.getRealName());
	    textFields[USERINFO].setText(sysData.getUserInfo());
	    textFields[LOGIN].setText(sysData.getLoginName());
	    textFields[SERVER].setText(sysData.getServer());
	    // The port is held as a number, so it is shown as its decimal text.
	    textFields[PORT].setText(String.valueOf(sysData.getPort()));
	}
	
	//
	//設定ファイルに書き込む
	//
	private boolean setData(){
	    String str = "";
	    // Default channel block, used when no settings file exists; an "end" line is added in that
	    // case.
	    String channel = "channelstart" + CRLF + "channelend" + CRLF;
	    StringBuffer buffer = sysData.readSystemFile();
	    if(buffer != null){
		str = buffer.toString();
		// Keeps everything from the first "channelstart" to the end of the current file, so
		// channel entries survive the rewrite.
		channel = str.substring(str.indexOf("channelstart"));
	    }
	    else{
		channel += "end";
	    }
	    
	    try{
		// Opens the file for overwrite, not append; the seven key lines are then written in front
		// of the kept channel block.
		PrintWriter out = new PrintWriter(new FileWriter(sysData.getFileName()),false);

		out.println("nick " + textFields[NICK].getText());
		out.println("password " + textFields[PASS].getText());
		out.println("loginName " + textFields[LOGIN].getText());
		out.println("realName " + textFields[REAL].getText());
		out.println("server " + textFields[SERVER].getText());
		out.println("port " + textFields[PORT].getText());
		out.println("userinfo " + textFields[USERINFO].getText());
		out.print(channel);
		out.close();
	    }
	    catch (IOException e){
		// The failure is shown in the top label and the dialog stays open.
		attention.setText("設定ファイルに書き込めません。");
		return false;
	    }
	    return true;
	}
	
	//
	//設定されたデータが正しいかどうかをチェックする
	//
	private boolean checkData(){
	   
	    //サーバ情報は入力されているか
	    if(textFields[SERVER].getText().equals("")){
		attention.setText("サーバ名が入力されていません。");
		return false;
	    }
	    
	    //ニックネームは入力されているか
	    if(textFields[NICK].getText().equals("")){
		attention.setText("ニックネームが入力されていません。");
		return false;
	    }
	    
	    //パスワードは入力されているか
	    if(textFields[PASS].getText().equals("")){
		attention.setText("パスワードが入力されていません。");
		return false;
	    }
	    
	    //ログイン名は入力されているか
	    if(textFields[LOGIN].getText().equals("")){
		attention.setText("ログイン名が入力されていません。");
		return false;
	    }
	    
	    //ポートに数字が入力されているか
	    try {
		// Only requires the text to parse as an int: "6667" passes, while "6667a" or an empty
		// field fails.
		Integer.parseInt(textFields[PORT].getText());
	    }
	    catch(NumberFormatException e){
		attention.setText("ポートに数字が入力されていません。");
		return false;
	    }

	    return true;
	}
	
	//
	//Cancel,OK ボタンを押したときの処理
	//
	public void actionPerformed(ActionEvent e){
	    
	    //OKボタンが押された
	    if(e.getSource() == okButton){
		// && short-circuits, so the file is written only after checkData passes; on either failure
		// the dialog stays open with the message shown.
		if(checkData() == true && setData() == true){
		    ok = true;
		    // Sets the reload flag on sysData once the new file is on disk.
		    sysData.setReload(true);
		    dispose();
		}
	    }
	    //Cancelボタンが押された
	    else if(e.getSource() == cancelButton){
		ok = false;
		dispose();
	    }
	}

	//
	//設定ダイアログを表示するメソッド
	//
	public  boolean showDlg(){
	    	   
	    // When the dialog was built modal, show blocks until dispose, so ok then holds the result
	    // of the button pressed; on a fresh dialog, closing the window any other way leaves it
	    // false.
	    show();
	    return ok;
	}
}
