/*
 * A modal dialog asks for a channel name and three options (join now, auto-join, auto-save log).
 * showDlg blocks until the dialog is disposed, then returns the Channel that actionPerformed built
 * from the inputs when OK or Enter was used. The channel field stays null if the dialog was
 * cancelled.
 */
package JaldaTia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// チャンネル参加時の設定ダイアログ
// ここで名前を入力して、ただ参加するか、自動参加するか、自動ログ保存するかを指定する。
// コンストラクタで呼び出しフレームと同時にモーダルダイアログとして動作する。
// ここを抜けるときにはchannelオブジェクトを持ち、それによってコールした側に情報を返す。

public class AddChannelDlg extends JDialog implements ActionListener {
	// 抜けるときに情報のあるChannelオブジェクト
	private Channel channel;
	// ボタン
	private JButton okButton;
	private JButton cancelButton;
	// チャンネル名入力テキストフィールド
	private JTextField name;
	//　それぞれのチェックボックス
	private JCheckBox join;
	private JCheckBox autojoin;
	private JCheckBox autolog;
	// OKフラグ(未使用)
	private boolean ok = false;

	public AddChannelDlg(JFrame f) {
		// The true argument makes the dialog modal, which is what lets showDlg wait for the user.
		super(f, "チャンネルの追加", true);
		initGUI();
		// リサイズ不可
		this.setResizable(false);
	}
	private void initGUI() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// A one-column grid stacks its children in the order they are added: label, text field,
		// then the three checkboxes.
		Container ch = new JPanel();
		// チェックボックスまで含めるように,５行にする。
		ch.setLayout(new GridLayout(5, 1));
		JComponent mes = new JLabel("チャンネル名");
		mes.setFont(SystemData.systemFont);
		mes.setForeground(Color.black);
		// まずテキストフィールド
		name = new JTextField(10);
		// Pressing Enter in the field fires an action event that actionPerformed handles exactly
		// like OK.
		name.addActionListener(this);
		ch.add(mes);
		ch.add(name);

		// 次にJCheckBoxを３つ
		join = new JCheckBox("今すぐ参加");
		join.setFont(SystemData.systemFont);		
		// 最初は原則trueに
		join.setSelected(true);
		autojoin = new JCheckBox("自動的に参加");
		autojoin.setFont(SystemData.systemFont);
		autolog = new JCheckBox("自動的にログを保存");
		autolog.setFont(SystemData.systemFont);

		ch.add(join);
		ch.add(autojoin);
		ch.add(autolog);
		contentPane.add(ch, "Center");

		JPanel bt = new JPanel();
		// ボタン作成
		okButton = new JButton("OK");
		okButton.setMnemonic('o');
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('c');
		cancelButton.addActionListener(this);
		bt.add(okButton);
		bt.add(cancelButton);
		contentPane.add(bt, "South");
	}
	// ActionEventのconsumer
	public void actionPerformed(ActionEvent e) {
		if ((e.getSource() == okButton) || ((e.getSource() == name))) {
			// The name text is passed unchecked, so an empty name still produces a Channel.
			channel = new Channel(
				name.getText(),
				join.isSelected(),
				autojoin.isSelected(),
				autolog.isSelected());
			dispose();
		} else {
			// Cancel closes the dialog without creating a Channel.
			dispose();
		}
	}
	// 他からの呼び出し窓口
	public Channel showDlg() {
		// Because the dialog is modal, this call returns only after dispose.
		this.show();
		return channel;
	}
}
