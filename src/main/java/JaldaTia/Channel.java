/*
 * Keeps the state of one chat channel as this client sees it: its name, topic, members keyed by
 * nick, whether we have joined, whether we hold operator status, and an optional log file. join
 * and part drive the life cycle: join sets the joined flag and opens the log when autoLog is on,
 * and part clears the members and the ope flag and closes the log. The log file name is fixed in
 * the constructor, so every later startLog appends to that same file. addLog writes only while
 * autoLog is on, so the writer must first be opened by join or by setAutoLog(true).
 */
package JaldaTia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class Channel {
	
	private String name;							// チャンネル名
	private String topic = "";								// トピック
	
	private StringBuffer log;				// ログ保存バッファ
	private MySingleList members;			// メンバーリスト(nick)
	
	private boolean isJoin = false;			// 現在参加しているかどうか
	private boolean nextJoin = false;		// 次回起動時に参加するかどうか
	private boolean autoJoin = false;		// 自動的に参加
	private boolean autoLog = false;		// 自動的にログ保存
	private boolean continueMemList = false;// メンバーリスト継続
	
	private boolean ope = false;			// 自分がopeかどうか
	
	private String fileName;				// 保存ファイル名
	private PrintWriter fileOut;			// 保存ファイル出力用
	
	private final String CRLF = SystemData.CRLF;

	Channel(String name, boolean njoin, boolean sjoin, boolean slog) {
		this.name = name;
		this.nextJoin = njoin;
		this.autoJoin = sjoin;
		this.autoLog = slog;
		members = new MySingleList();
	
		// Builds the log path under a log directory in the working directory; for a channel "#a/b"
		// the slash becomes an underscore, giving ./log/#a_b followed by the year_MM_DD start date
		// and .log.
		fileName	= "." + File.separator + "log" + File.separator
					+ replaceIllegalCode(name,"\\/:,;*?\"<>|",'_') + getStartDateStr() + ".log";
	}
	
	// 参加の処理
	public void join(){
		isJoin = true;
		if(autoLog)
			startLog();
	}
	// 参加しているかどうか
	public boolean isJoin(){
		return isJoin;
	}
	// part している取り扱い
	public void part(){
		// The guard makes a second part, or a part without a join, do nothing, so members and the
		// log are torn down only once per join.
		if(isJoin){	
			// メンバーリスト削除
			members.removeAll();
			ope = false;
			if(autoLog)
				endLog();
			isJoin = false;
		}
	}
	
	// メンバーの追加
	public void addMember(Member mem){
		members.insert(mem.getNick(), mem);
	}
	// メンバーの削除
	private boolean removeMember(String nick){
		return members.remove(nick);
	}
	// メンバーの消去
	public void removeAllMember(){
		members.removeAll();
	}
	
	// メンバーが参加
	public void joinMember(String nick, String dns, boolean ope){
		addMember(new Member(nick, dns, ope));
	}
	public int joinMember(Member mem){
		return members.insert(mem.getNick(), mem);
	}
	// メンバーが離脱
	public boolean partMember(String nick){
		return removeMember(nick);
	}
	// nick変更
	public boolean renameMember(String oldNick, String newNick){
		// The member list is keyed by nick, so the entry is removed under the old nick and
		// reinserted under the new one instead of being changed in place; returns false when
		// oldNick is not a member.
		Member m = (Member)members.search(oldNick);
		if(m!=null){
			removeMember(oldNick);
			m.setNick(newNick);
			addMember(m);
			return true;
		} else
			return false;
	}
	// ope変更
	public boolean opeMember(String nick){
		Member m = (Member)members.search(nick);
		if(m != null){
			m.setOpe(true);
			return true;
		} else
			return false;
	}
	public boolean deOpeMember(String nick){
		Member m = (Member)members.search(nick);
		if(m != null){
			m.setOpe(false);
			return true;
		} else
			return false;
	}
	// memberの一覧の取得
	public Member[] getMembers(){
		int size = members.getSize();
		Member[] mem = new Member[size];
		for(int i = 0; i < size; i++)
			mem[i] = (Member)members.get(i);
		return mem;
	}
	// member名1つから検索
	public Member getMember(String nick){
		return (Member)members.search(nick);
	}
	
	// ログの取扱
	// ログの保存開始
	public synchronized void startLog(){
		try{
			// Closing any open writer first keeps repeated calls from leaving a stream open; the
			// append flag on FileWriter adds to an existing file, with a banner line marking each
			// new session.
			if(fileOut != null)
				fileOut.close();
			fileOut = new 
				PrintWriter(new FileWriter(fileName, true));
			fileOut.println(
			CRLF + "============ " + name + " "
			+ SystemData.getTimeStr() + " " + getStartDateStr() + " ============"
			+ CRLF);
		} catch(IOException e){
			System.err.println("ログ保存開始エラー" + e.toString());
		}
	}
	// ログの保存終了
	public synchronized void endLog(){
		try{
			fileOut.close();
		} catch(Exception e){
			System.err.println("ログ保存終了エラー" + e.toString());
		}
	}
	// 保存ファイルへの出力
	public synchronized void addLog(String s){
		// Lines are dropped while autoLog is off; a write failure is reported to standard error
		// and not rethrown.
		if(autoLog){
			try{
				fileOut.println(s);
			} catch(Exception e){
				System.err.println("ログ書き込みエラー" + e.toString());
			}
		}
	}
	// ログ取り始めの日時を,_ 込みのString型文字列で返す。
	// XXXX_XX_XX
	private String getStartDateStr(){
		// Produces year_MM_DD from the shared start date; for example, MONTH 2 and DATE 7 give the
		// month part 03 and the day part 07.
		int m = SystemData.START_DATE.get(Calendar.MONTH);
		// 月は0から始まるのでplus
		m += 1;
		String month = String.valueOf(m);
		// 1桁なら0を加えて表示する
		if(m < 10) month = "0" + month;
		String date = String.valueOf(SystemData.START_DATE.get(Calendar.DATE));
		if(date.length() < 2) date = "0" + date;
		return String.valueOf(SystemData.START_DATE.get(Calendar.YEAR)) + "_"
							+ month + "_" + date;
	}
	
	// メソッド
	// name アクセス 
	public String getName(){
		return name;
	}
	public void setName(String s){
		name = s;
	}
	// fnextjoin アクセス
	public boolean isNextJoin(){
		return nextJoin;
	}
	// 自動参加の is *
	public boolean isAutoJoin(){
		return autoJoin;
	}
	// 自動参加のset
	public void setAutoJoin(boolean inflg){
		autoJoin = inflg;
	}
	// 自動ログのis*
	public boolean isAutoLog(){
		return autoLog;
	}
	// ope アクセス
	public boolean isOpe(){
		return ope;
	}
	public void setOpe(boolean inflag){
		ope = inflag;
	}
	// autoLog アクセス
	public void setAutoLog(boolean inflag){
		// inflag がpreviousと違う場合のみ実行する
		if(autoLog != inflag){
			autoLog = inflag;
			if(autoLog)
				startLog();
			else
				endLog();
		}
	}
	public void setTopic(String s){
		topic = s;	
	}
	public String getTopic(){
		return topic;
	}
	public void setContinueMemList(boolean inflag){
		continueMemList = inflag;
	}
	public boolean isContinueMemList(){
		return continueMemList;
	}
	// ファイル名に使えない文字を置き換えるメソッド
	private String replaceIllegalCode(String s1, String s2, char c)
	{
		StringBuffer buf1 = new StringBuffer(s1);
		// Each character of s1 that appears anywhere in s2 is replaced by c, and the inner scan
		// stops at the first match; characters not listed, such as #, are kept.
		for(int i = 0; i < buf1.length(); i++)
		{
			for(int j = 0; j < s2.length(); j++)
			{
				if(buf1.charAt(i) == s2.charAt(j))
				{
					buf1.setCharAt(i, c);
					break;
				}
			}
		}
		return buf1.toString();
	}
}
