package com.obtevio;

import com.obtevio.database.UserProfile;
import com.obtevio.network.NetworkManager;
import com.obtevio.view.MessageEditor;
import com.obtevio.view.Navigator;
import com.obtevio.view.SetupForm;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. The platform calls startApp on first launch and again on every resume after
 * pauseApp, so everything in startApp runs more than once.
 */
public class Obtevio extends MIDlet {
   private static MIDlet midlet;

   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      NetworkManager.getInstance().shutdown();
   }

   protected void pauseApp() {
      NetworkManager.getInstance().setForeground(false);
   }

   protected void startApp() throws MIDletStateChangeException {
      // 初始化设置
      setMidlet(this);

      // Holds the first screen back by at least 350 ms. An interrupt only ends the wait early.
      try {
         // 延迟显示首个界面
         Thread.sleep(350);
      } catch (Exception e) {
      }

    if (!UserProfile.isValidName(UserProfile.getInstance().getName())
            || UserProfile.isValidSecret(UserProfile.getInstance().getSecret())) {
        Navigator.navigateTo(new MessageEditor());
        return;
    }
    Navigator.navigateTo(new SetupForm(1));
   }

   /**
    * Drops any open connection before storing the reference, so every startApp, including a
    * resume, starts without a connection.
    */
   public static void setMidlet(MIDlet midlet) {
      NetworkManager.getInstance().disconnect();
      Obtevio.midlet = midlet;
   }

   public static MIDlet getMidlet() {
      return midlet;
   }
}
