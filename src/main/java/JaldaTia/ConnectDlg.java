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
	private int SERVER;
	private int PORT;
	private int NICK;
	private int PASS;
	private int LOGIN;
	private int REAL;
	private int USERINFO;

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
	    
	    c.add(attention,"North");
	    c.add(labelPanel,"West");
	    c.add(fieldPanel,"Center");
	    c.add(buttonPanel,"South");
	}
	
	//
	//現在の設定を読み込む
	//
	private void loadData(){
	    textFields[2].setText(sysData.getNick());
	    textFields[3].setText(sysData.getPassword());
	    textFields[5].setText(sysData.getRealName());
	    textFields[6].setText(sysData.getUserInfo());
	    textFields[4].setText(sysData.getLoginName());
	    textFields[0].setText(sysData.getServer());
	    textFields[1].setText(String.valueOf(sysData.getPort()));
	}
	
	//
	//設定ファイルに書き込む
	//
	private boolean setData(){
	    String str = "";
	    String channel = "channelstart" + CRLF + "channelend" + CRLF;
	    StringBuffer buffer = sysData.readSystemFile();
	    if(buffer != null){
		str = buffer.toString();
		channel = str.substring(str.indexOf("channelstart"));
	    }
	    else{
		channel += "end";
	    }
	    
	    try{
		PrintWriter out = new PrintWriter(new FileWriter(sysData.getFileName()),false);

		out.println("nick " + textFields[2].getText());
		out.println("password " + textFields[3].getText());
		out.println("loginName " + textFields[4].getText());
		out.println("realName " + textFields[5].getText());
		out.println("server " + textFields[0].getText());
		out.println("port " + textFields[1].getText());
		out.println("userinfo " + textFields[6].getText());
		out.print(channel);
		out.close();
	    }
	    catch (IOException e){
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
	    if(textFields[0].getText().equals("")){
		attention.setText("サーバ名が入力されていません。");
		return false;
	    }
	    
	    //ニックネームは入力されているか
	    if(textFields[2].getText().equals("")){
		attention.setText("ニックネームが入力されていません。");
		return false;
	    }
	    
	    //パスワードは入力されているか
	    if(textFields[3].getText().equals("")){
		attention.setText("パスワードが入力されていません。");
		return false;
	    }
	    
	    //ログイン名は入力されているか
	    if(textFields[4].getText().equals("")){
		attention.setText("ログイン名が入力されていません。");
		return false;
	    }
	    
	    //ポートに数字が入力されているか
	    try {
		Integer.parseInt(textFields[1].getText());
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
		if(checkData() == true && setData() == true){
		    ok = true;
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
	    	   
	    show();
	    return ok;
	}
}
