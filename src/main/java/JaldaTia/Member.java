/*
 * Holds one chat member's nick, a dns string and an operator flag. After construction only the
 * nick and the flag can change.
 */
package JaldaTia;

public class Member
{
  private String nick;
  private String dns;
  private boolean ope;

  public Member(String nick, String dns, boolean ope) {
    this.nick = nick;
    this.dns = dns;
    this.ope = ope;
  }

  /**
   * A member known only by nick gets an empty dns string and no operator flag.
   */
  public Member(String nick) {
    this.nick = nick;
    dns = "";
    ope = false;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public String getNick() {
    return nick;
  }

  public String getDns() {
    return dns;
  }

  public void setOpe(boolean ope) {
    this.ope = ope;
  }

  public boolean isOpe() {
    return ope;
  }
}
