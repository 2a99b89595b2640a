/*
 * Left-aligned label with an icon whose toString returns its text, so anything printing it shows
 * that text.
 */
package JaldaTia;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * JLabelに必要なtoString()メソッドを実装したJLabelクラス
 */
public class MyJLabel extends JLabel
{
  public MyJLabel(String text, Icon icon) {
    super(text, icon, SwingConstants.LEFT);
  }

  public String toString() {
    return this.getText();
  }
}
