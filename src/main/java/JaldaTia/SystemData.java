package JaldaTia;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**********************************************************************
 * システムのデータ一覧を管理するクラス
 * システムの基本情報とシステムで利用するデータを管理する
 **********************************************************************/

public class SystemData{
  //基本ユーザー情報
  private String 		nick;
  private String 		password;
  private String 		loginName;
  private String 		realName;
  private String 		server;
  private int 			port;
  private String 		userinfo;  //IRC環境

  private Hashtable	channels;  //チャンネルの一覧
  private String 		currentChannel;  //現在選択されているチャンネル

  private boolean 	connection;  //接続状況を保存
  private boolean		reload;
  private boolean		restricted;

  static Font systemFont = new Font("Dialog", Font.PLAIN , 12);
  private static final String fileName = "system.dat";

  // 以下バージョン情報
  static final String VERSION = "LatteChat version1.1.4";
  static final String AUTHOR = "Sample Author";
  static final String MAIL = "author@mail.example";
  static final String HP = "http://author.example/";
  static final String IMAGE_DIR = "images/";
  static final GregorianCalendar START_DATE = new GregorianCalendar();
  static final String CRLF = System.getProperty("line.separator");

  //コンストラクタ 設定ファイルを読み込み,サーバーをチャンネルとして登録する
  SystemData(){
    nick = "";
    password = "LatteChat";
    loginName = "LatteChat";
    realName = "LatteChat";
    server = "irc.kyoto.wide.ad.jp";
    port = 6667;
    userinfo = "LatteChat";
    channels = new Hashtable();
    connection = false;
    reload = false;
    restricted = false;
    loadData();
    registChannel(server, false, false);
    setCurrentChannel(server);

    // ログフォルダが存在しなかったら作る
    File file = new File("."+File.separator+"log");
    file.mkdir();
  }

  // 設定ファイルを読み込む
  // 存在しなかった場合は接続設定する
  // 存在すればサーバ接続情報とチャンネルの一覧を読み込む
  public void loadData(){
    String line;

    try{
      BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
      // サーバ接続情報読み込み
      for(line = bufferedReader.readLine(); !line.equals("channelstart"); line = bufferedReader.readLine()){
        loadConnectionData(line);
      }
      // チャンネルの一覧を読み込む
      for(line = bufferedReader.readLine(); !line.equals("channelend"); line = bufferedReader.readLine()){
        loadChannelData(line);
      }
      bufferedReader.close();
    }catch(FileNotFoundException e){
      makeConnectDlg();
    }catch(IOException e){
      System.exit(1);
    }
  }

  // 設定ファイルを読み込む
  // 存在しなかった場合は接続設定する
  // 存在すればサーバ接続情報を読み込む
  public void reloadConnectionData(){
    String line;

    try{
      BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
      // サーバ接続情報読み込み
      for(line = bufferedReader.readLine(); !line.equals("channelstart"); line = bufferedReader.readLine()){
        loadConnectionData(line);
      }
      bufferedReader.close();
    }catch(FileNotFoundException e){
      makeConnectDlg();
    }catch(IOException e){
      System.exit(1);
    }
  }

  // サーバ接続情報を読み込む
  public boolean loadConnectionData(String line){
    boolean result = true;
    StringTokenizer stringTokenizer = new StringTokenizer(line);
    String saved = stringTokenizer.nextToken();
    if(saved.equalsIgnoreCase("nick")){
      if(stringTokenizer.hasMoreTokens()){
        nick = stringTokenizer.nextToken();
        if(nick.length() > 9)nick = nick.substring(0, 9);
      }
    }else if(saved.equalsIgnoreCase("password")){
      if(stringTokenizer.hasMoreTokens())password = stringTokenizer.nextToken();
    }else if(saved.equalsIgnoreCase("loginName")){
      if(stringTokenizer.hasMoreTokens()){
        loginName = stringTokenizer.nextToken();
        if(loginName.length() > 9)loginName = loginName.substring(0, 9);
      }
    }else if(saved.equalsIgnoreCase("realName")){
      if(stringTokenizer.hasMoreTokens()){
        realName = stringTokenizer.nextToken();
        if(realName.length() > 9)realName = realName.substring(0, 9);
      }
    }else if(saved.equalsIgnoreCase("server")){
      if(stringTokenizer.hasMoreTokens())server = stringTokenizer.nextToken();
    }else if(saved.equalsIgnoreCase("port")){
      if(stringTokenizer.hasMoreTokens())port = Integer.parseInt(stringTokenizer.nextToken());
    }else if(saved.equalsIgnoreCase("userinfo")){
      if(stringTokenizer.hasMoreTokens())userinfo = stringTokenizer.nextToken();
    }else{
      result = false;
    }
    return result;
  }

  private void loadChannelData(String line){
    StringTokenizer stringTokenizer = new StringTokenizer(line);
    String channelName = stringTokenizer.nextToken();
    boolean autoJoin = false, autoLog = false;
    if(stringTokenizer.hasMoreTokens()){
      if(stringTokenizer.nextToken().equals("true"))autoJoin = true;
    }
    if(stringTokenizer.hasMoreTokens()){
      if(stringTokenizer.nextToken().equals("true"))autoLog = true;
    }
    registChannel(channelName, autoJoin, autoLog);
  }

  private void makeConnectDlg(){
    ConnectDlg connectDlg = new ConnectDlg(new JFrame(), this, true);
    connectDlg.pack();
    connectDlg.setLocation(200, 200);
    if(connectDlg.showDlg()){
      reloadConnectionData();
    }else{
      System.exit(1);
    }
  }

  public void addLog(String channel, String log){
    ((Channel)channels.get(channel)).addLog(log);
  }

  // 指定チャンネルに自分のTopicを設定する
  public void setTopic(String channel, String topic){
    ((Channel)channels.get(channel)).setTopic(topic);
  }

  // 指定チャンネルのTopicを返す
  public String getTopic(String channelName){
    return ((Channel)channels.get(channelName)).getTopic();
  }

  public String getTopic(){
    return ((Channel)channels.get(currentChannel)).getTopic();
  }

  // ルームを設定する(channelメソッド用)
  public void addChannel(Channel channel){
    channels.put(channel.getName(), channel);
    StringBuffer system = readSystemFile();
    int addIndex = system.toString().indexOf("channelend");
    system.insert(addIndex, channel.getName() + " " + channel.isAutoJoin() + " " + channel.isAutoLog() + CRLF);
    writeSystemFile(system.toString());
  }

  // ルームリストからチャンネルを外す
  public synchronized void removeChannel(String channelName){
    ((Channel)channels.get(channelName)).part();
    channels.remove(channelName);
    // systemファイルを取得
    StringBuffer buffer = new StringBuffer();
    try{
      BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
      String line;
      while((line = bufferedReader.readLine()) != null){
        if(!(line + " ").startsWith(channelName + " "))buffer.append(line + CRLF);
        if(line.equals("end"))break;
      }

      bufferedReader.close();
    }catch(Exception e){
    }
    writeSystemFile(buffer.toString());
  }

  // 自動参加を設定する
  public void setAutoJoin(String channelName, boolean autoJoin){
    ((Channel)channels.get(channelName)).setAutoJoin(autoJoin);
    // systemファイルを取得
    StringBuffer buffer = readSystemFile();
    int oldIndex = buffer.toString().indexOf(CRLF + channelName + " ") + CRLF.length();
    int autoIndex = buffer.toString().indexOf(CRLF, oldIndex);
    buffer.replace(oldIndex, autoIndex, channelName + " " + autoJoin + " " + isAutoLog(channelName));
    writeSystemFile(buffer.toString());
  }

  // 自動ログ設定をする
  public void setAutoLog(String channelName, boolean autoLog){
    ((Channel)channels.get(channelName)).setAutoLog(autoLog);
    // systemファイルを取得
    StringBuffer buffer = readSystemFile();
    int oldIndex = buffer.toString().indexOf(CRLF + channelName + " ") + CRLF.length();
    int autoIndex = buffer.toString().indexOf(CRLF, oldIndex);
    buffer.replace(oldIndex, autoIndex, channelName + " " + isAutoJoin(channelName) + " " + autoLog);
    writeSystemFile(buffer.toString());
  }

  // チャンネルを登録する
  public void registChannel(String channelName, boolean autoJoin, boolean autoLog){
    Channel channel = new Channel(channelName, false, autoJoin, autoLog);
    channels.put(channelName, channel);
  }

  //チャンネルの有無を返す
  public boolean containsChannel(String channelName){
    for(Enumeration channelEnum = channels.keys(); channelEnum.hasMoreElements(); ){
      if(((String) channelEnum.nextElement()).equalsIgnoreCase(channelName))return true;
    }
    return false;
  }

  public static boolean isChannel(String string){
    if(!string.startsWith("#") && !string.startsWith("&") && !string.startsWith("+") && !string.startsWith("!"))return false;
    if(string.indexOf(" ") != -1 || string.indexOf(",") != -1 || string.indexOf("\u0007") != -1)return false;
    return true;
  }

  //指定チャンネルにJOINする
  public void joinChannel(String channelName){
    ((Channel)channels.get(channelName)).join();
  }

  //指定チャンネルからPARTする
  public void partChannel(String channelName){
    ((Channel)channels.get(channelName)).part();
  }

  // 現在保持している全てのチャンネルからPARTする
  public void partAllChannel(){
    for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements(); )
      ((Channel)channelEnum.nextElement()).part();
  }

  // そのチャンネルのモード取得表明をセットする
  public void setContinueMemList(String channelName, boolean continueMemList){
    ((Channel)channels.get(channelName)).setContinueMemList(continueMemList);
  }

  // そのチャンネルのモード取得表明を返す
  public boolean isContinueMemList(String channelName){
    return ((Channel)channels.get(channelName)).isContinueMemList();
  }

  // 現在入っているチャンネルの状態を調べる
  public boolean isJoinChannel(String channelName){
    return ((Channel)channels.get(channelName)).isJoin();
  }

  // チャンネル名の変更を反映する
  public String renameChannel(String oldName, String newName){
    for(Enumeration channelEnum = channels.keys(); channelEnum.hasMoreElements(); ){
      String channelName = (String)channelEnum.nextElement();
      if(channelName.equalsIgnoreCase(oldName)){
        if(!channelName.equals(newName)){
          // ルームリストを書き換え
          Channel channel = (Channel)channels.get(channelName);
          channel.setName(newName);
          channels.remove(channelName);
          channels.put(newName, channel);
          // 現在のチャンネルだったらそれも書き換え
          if(currentChannel.equalsIgnoreCase(oldName))currentChannel = newName;
          // そしてシステムファイルもここで書き換え
          if(!newName.equals(getServer())){
            // systemファイルを取得
            StringBuffer buffer = readSystemFile();
            int oldIndex = buffer.toString().indexOf(CRLF + channelName + " ") + CRLF.length();
            buffer.replace(oldIndex, oldIndex + channelName.length(), newName);
            writeSystemFile(buffer.toString());
          }
          return channelName;
        }else{
          return null;
        }
      }
    }
    return null;
  }

  // 該当チャンネルにメンバーを加える
  public int joinMember(String channelName, Member addMember){
    return ((Channel)channels.get(channelName)).joinMember(addMember);
  }

  // 該当チャンネルからメンバーを見つけて消す
  public boolean partMember(String channelName, String delNick){
    return ((Channel)channels.get(channelName)).partMember(delNick);
  }

  // 該当チャンネルの全てのメンバーを消す
  public void removeAllMember(String channelName){
    ((Channel)channels.get(channelName)).removeAllMember();
  }

  // 全てのチャンネルから全てのメンバーを消す
  public void removeAllChannelMembers(){
    for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements(); ){
      ((Channel)channelEnum.nextElement()).removeAllMember();
    }
  }

  // 該当チャンネルの該当メンバーを優先モードにする
  public boolean opeMember(String channelName, String opeNick){
    return ((Channel)channels.get(channelName)).opeMember(opeNick);
  }

  // 該当チャンネルの該当メンバーを一般モードにする
  public boolean deOpeMember(String channelName, String deOpeNick){
    return ((Channel)channels.get(channelName)).deOpeMember(deOpeNick);
  }

  // 全てのチャンネルから該当メンバーを消し,消したチャンネル名を返す
  public String[] quitMember(String quitNick, String comment){
    String[] quitChannels =  new String[channels.size()];
    int i=0;
    for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements(); ){
      Channel channel = (Channel)channelEnum.nextElement();
      if(channel.partMember(quitNick))quitChannels[i++] = channel.getName();
    }
    return quitChannels;
  }

  // NICKコマンドを処理する
  public String[] renameMember(String oldNick, String newNick, String comment){
    String[] renameChannels =  new String[channels.size()];
    int i=0;
    for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements(); ){
      Channel channel = (Channel)channelEnum.nextElement();
      if(channel.renameMember(oldNick, newNick))renameChannels[i++] = channel.getName();
    }
    return renameChannels;
  }

  // 該当チャンネルのメンバーリストを返す
  public Member[] getMembers(String channelName){
    return ((Channel)channels.get(channelName)).getMembers();
  }

  // 該当チャンネルの該当メンバーを返す
  public Member getMember(String channelName, String nick){
    return ((Channel)channels.get(channelName)).getMember(nick);
  }

  //-----------------------------------------------------------------

  //指定チャンネルで自分が権限を持っているかを返す
  public boolean isOpe(String channelName){
    return ((Channel)channels.get(channelName)).isOpe();
  }

  //指定チャンネルで自分に権限を与える
  public void opeChannel(String channelName){
    ((Channel)channels.get(channelName)).setOpe(true);
  }

  //指定チャンネルで自分から権限を奪う
  public void deOpeChannel(String channelName){
    ((Channel)channels.get(channelName)).setOpe(false);
  }

  // ファイル名を取得する
  public String getFileName(){
    return fileName;
  }

  //-----------------------------------------------------------------

  public String getNick(){
    return nick;
  }

  public void setNick(String newNick){
    StringBuffer system = readSystemFile();
    String oldNick = "nick " + nick;
    int oldIndex = system.toString().indexOf(oldNick);
    int nickIndex = oldIndex + oldNick.length();
    system.replace(oldIndex, nickIndex, "nick " + newNick);
    writeSystemFile(system.toString());
    nick = newNick;
  }

  public String getPassword(){
    return password;
  }

  public void setPassword(String newPassword){
    password = newPassword;
  }

  public String getLoginName(){
    return loginName;
  }

  public void setLoginName(String newLoginName){
    loginName = newLoginName;
  }

  public String getRealName(){
    return realName;
  }

  public void setRealName(String newRealName){
    realName = newRealName;
  }

  public String getServer(){
    return server;
  }

  public void setServer(String newServer){
    server = newServer;
  }

  public int getPort(){
    return port;
  }

  public void setPort(int newPort){
    port = newPort;
  }

  public String getUserInfo(){
    return userinfo;
  }

  public void setUserInfo(String newUserInfo){
    userinfo = newUserInfo;
  }

  public int getChannelNum(){
    return channels.size();
  }

  public String[] getChannelStrs(){
    String[] channelStrs = new String[channels.size()];
    int i=0;
    for(Enumeration channelEnum = channels.keys(); channelEnum.hasMoreElements();){
      channelStrs[i++] = (String)channelEnum.nextElement();
    }
    return channelStrs;
  }

  public Channel[] getChannels(){
    Channel[] _channels = new Channel[channels.size()];
    int i=0;
    for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements();){
      _channels[i++] = (Channel)channelEnum.nextElement();
    }
    return _channels;
  }

  public boolean isAutoJoin(String channelName){
    return ((Channel)channels.get(channelName)).isAutoJoin();
  }

  public boolean isAutoLog(String channelName){
    return ((Channel)channels.get(channelName)).isAutoLog();
  }

  public String getCurrentChannel(){
    return currentChannel;
  }

  public boolean isCurrentChannel(String toCheck){
    if(currentChannel.equals(toCheck))return true;
    else return false;
  }

  public void setCurrentChannel(String channelName){
    currentChannel = channelName;
  }

  public boolean isConnected(){
    return connection;
  }

  public void setConnection(boolean flag){
    connection = flag;
  }

  public Font getFont(){
    return systemFont;
  }

  public boolean isNeedReload(){
    return reload;
  }

  public void setReload(boolean flag){
    reload = flag;
  }

  public void setRestricted(boolean flag){
    restricted = flag;
  }

  public boolean isRestricted(){
    return restricted;
  }

  //-----------------------------------------------------------------

  // システムファイルを読み込む
  public synchronized StringBuffer readSystemFile(){
    // systemファイルを取得
    StringBuffer buffer = new StringBuffer();
    try{
      BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
      String line;
      while((line = bufferedReader.readLine()) != null){
        buffer.append(line + CRLF);
      }
      bufferedReader.close();
      return buffer;
    }catch(Exception e){
      return null;
    }
  }

  // システムファイルを書き込む
  public synchronized void writeSystemFile(String system){
    // そしてシステムファイルに書き込み
    try{
      PrintWriter systemFile = new PrintWriter(new FileWriter(fileName));
      systemFile.println(system);
      systemFile.close();
    }catch(Exception e){
    }
  }

  public static String getTimeStr(){
    GregorianCalendar calendar = new GregorianCalendar();
    int minute = calendar.get(Calendar.MINUTE);
    String timeMinute;
    if(minute < 10)timeMinute = "0" + minute;
    else timeMinute = ""+minute;
    String timeStr = ""+calendar.get(Calendar.HOUR_OF_DAY)+"時"+timeMinute+"分";
    return timeStr;
  }
}
