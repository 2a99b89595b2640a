/*
 * Provides a dialog for editing the list of channel names stored in the settings file between a
 * channelstart line and a channelend line. On construction it reads the names from that section
 * into a list model. The text field and the add button append a name after checking it with
 * SystemData.isChannel and against the list, ignoring case. OK rewrites the file: it keeps every
 * line up to channelstart, registers channels not yet known with SystemData and the chat window,
 * writes each channel with its autoJoin and autoLog flags, then writes channelend and end. Cancel
 * closes the dialog without touching the file.
 */
package JaldaTia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/*******************************************************
 ＊設定ファイル内のチャンネル記述
			channelstart  : チャンネル記述の開始
			チャンネル名   : 1行に1つ
			channelend    : チャンネル記述の終了
********************************************************/

public class ChannelDlg extends JDialog implements ActionListener {
	JList channelList;
	JButton okButton;
	JButton cancelButton;
	JButton addButton;
	JButton deleteButton;
	JTextField inputField;
	JLabel message;
	DefaultListModel model;
	SystemData sysData;
	ChatWindow chatWindow;
	/**
	 * Path of the settings file, taken once from SystemData and used both to load and to rewrite
	 * the channel section.
	 */
	String fileName;
	
	private final String CRLF = SystemData.CRLF;
	
	// コンストラクタ
	public ChannelDlg(ChatWindow f, SystemData sd) {
		super(f);
		chatWindow = f;
		sysData = sd;
		// 設定ファイル名の取得
		fileName = sysData.getFileName();
		// GUI の構築
		initGUI();
		// 設定ファイルからチャンネルの読み込み
		loadChannel();
	}
	// GUI構築メソッド
	private void initGUI(){
		this.setTitle("チャンネル設定");
		this.setBackground(Color.lightGray);
		Container contentPane = this.getContentPane();
		contentPane.setLayout( new BorderLayout() );
	
		message = new JLabel("チャンネルを登録してください。");
		message.setForeground(Color.black);
		message.setFont(sysData.getFont());
		contentPane.add(message, "North");
		
		// チャンネルの一覧
		model = new DefaultListModel();
		channelList = new JList(model);
		contentPane.add(new JScrollPane(channelList),"Center");
		
		// 追加・削除ボタンと入力欄
		addButton = new JButton("追加");
		addButton.setFont(sysData.getFont());
		addButton.addActionListener(this);
		deleteButton = new JButton("削除");
		deleteButton.setFont(sysData.getFont());
		deleteButton.addActionListener(this);
		inputField = new JTextField(10);
		inputField.setFont(sysData.getFont());
		inputField.addActionListener(this);
		
		Container ch = new JPanel();
		ch.setLayout(new GridLayout(0,1));
		JComponent comp = new JLabel("追加するチャンネル");
		comp.setFont(sysData.getFont());
		comp.setForeground(Color.black);
		ch.add(inputField);
		ch.add(comp);
		ch.add(addButton);
		ch.add(deleteButton);
		contentPane.add(ch, "East");
		
		
		Container bt = new JPanel();
		// ボタン作成
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bt.add(okButton);
		bt.add(cancelButton);
		contentPane.add(bt, "South");		
	}
	
	// ActionEventのconsumer
	public void actionPerformed(ActionEvent e){
		// Pressing Enter in the input field behaves like the add button; OK closes the dialog only
		// when the save succeeded, so a failed save leaves it open with the error message.
		if((e.getSource() == inputField)){
			addChannel();
		} else if((e.getSource() == cancelButton)){
			dispose();
		} else if((e.getSource() == okButton)){
			// ここで、すべてのチャンネルリストをセットする
			// member のメソッドおよび、オブジェクトを使わず
			// リスト内容から自動的に読み取る
			if(setChannel())
				dispose();
		} else if((e.getSource() == addButton)){
			addChannel();
		} else if((e.getSource() == deleteButton)){
			model.removeElement(channelList.getSelectedValue());
		}
			
	}
	// 追加したいときのメソッド << 公開メソッドではない。impl. >>
	// 禁止文字ならば、「不正です。」等の通知。
	// ダブりの場合は、既登録という通知
	private void addChannel(){
		String s = inputField.getText();
		if (!SystemData.isChannel(s)) {
			message.setText("不正なチャンネル名です。");
		} else if (containsChannel(s)) {
				message.setText("すでに登録されています。");
		} else {
			model.addElement(s);
		}
		// The field is cleared in every case, including when the name was rejected.
		inputField.setText("");
	}
	// 既にChannelリストcontainsチェックメソッド
	private boolean containsChannel(String s) {
		String[] channels = getChannelStrs();
		for (int i = 0; i < channels.length; i++) {
			// The check ignores case, so #ABC is refused when #abc is already listed.
			if (s.equalsIgnoreCase(channels[i]))
				return true;
		}
		return false;
	}
	// okがおされたときのメソッド
	private boolean setChannel(){
		// リストから
		// [みんなのチャンネル]
		String[] channels = getChannelStrs();
		StringBuffer buf = new StringBuffer();
		try{
			BufferedReader in = new
				BufferedReader(new FileReader(fileName));
			// first, 一行目から[みんなのチャンネル]の開始行まで
			String word;
			// Copies lines up to and including channelstart into the buffer; if the file ends
			// before that marker, the resulting exception falls into the catch before the file is
			// reopened, so nothing is rewritten.
			do {
				word = in.readLine();
				buf.append(word + CRLF);
			} while(!word.equals("channelstart"));
			in.close();
			// 今度は、buffer内情報を[みんなのチャンネル]までセットする
			PrintWriter out = new PrintWriter(new FileWriter(fileName));
			out.write(buf.toString());
			
			// 次に、チャンネルをファイルに書き出す
			// チャンネルと同時にフラグ(自動参加・自動ログ)も保存する
			
			for(int i=0; i<channels.length; i++){
				if(!sysData.containsChannel(channels[i])) {
					sysData.registChannel(channels[i], false, false);
					chatWindow.addChannel(channels[i]);
					sysData.addLog(
						sysData.getServer(),
						"新しいチャンネル" + channels[i] + "を追加"
						);
				}
				// 登録済みのチャンネル(大文字小文字は区別しない、同じ名前が優先)の名前とフラグを書く
				Channel[] known = sysData.getChannels();
				Channel found = null;
				// Picks the registered channel that matches ignoring case, letting an exact-case
				// match win: with #Foo and #foo registered, #foo in the list writes #foo, while
				// with only #Foo registered it writes #Foo and its flags.
				for(int j=0; j<known.length; j++){
					if(known[j].getName().equalsIgnoreCase(channels[i]) && (found == null || known[j].getName().equals(channels[i])))
						found = known[j];
				}
				out.println(found.getName() + " " + found.isAutoJoin() + " " + found.isAutoLog());
			}
			
			out.println("channelend");
			// end は残す...
			out.println("end");
			
			out.close();
			
		} catch(Exception e){/*file open error*/
			message.setText("設定ファイルに保存できません。");
			return false;
		}
		return true;
		
		
		
	}
	// 読み込みメソッド
	private void loadChannel(){
		// まず、設定ファイルの「みんなのチャンネル」部を読み取る
		try{
			// A missing file, or one that ends before channelend, raises an exception that is
			// swallowed below, leaving whatever names were already added.
			BufferedReader in = new 
			BufferedReader(new FileReader(fileName));
			// eat phase
			int phase = 0;
			String word;
			// みんなのチャンネルを食べる
			while(true){
				word = in.readLine();
				// Lines before channelstart are skipped; after it, each line up to channelend
				// contributes its first space-separated token, so "#abc true false" adds #abc.
				if(phase == 0){
					// channelstart 待ち状態
					if(word.equals("channelstart")){
						phase = 1;
					}
				
				} else if (word.equals("channelend")){ // ここのTAG
					in.close();
					return;
				} else { // channel 待ち状態 (フラグは除く)
					model.addElement(word.split(" ")[0]);
				}
			}
		} catch(Exception e) {
		 	//file open error	
		}
	}
	
	// チャンネルのStringの配列を返す
	private String[] getChannelStrs() {
		// Copies the model into a new String array in list order, so callers get a snapshot that
		// later list edits do not change.
		String[] ch = new String[model.getSize()];
		int i=0;
		Enumeration e = model.elements();
		while(e.hasMoreElements()){
			ch[i++] = (String)e.nextElement();
		}
		return ch;
	}
}
