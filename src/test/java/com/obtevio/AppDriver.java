package com.obtevio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obtevio.network.NetworkManager;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode against the server stand-in and drives its
 * screens through their commands, as a user would. Each test class gets its own JVM.
 */
public abstract class AppDriver {

    /**
     * The limit in milliseconds for every wait in these helpers; they poll every 50 ms.
     */
    private static final long TIMEOUT = 20000;

    private static Process server;

    protected static int port;

    /**
     * Filled by the reader thread; iterate only while holding its lock, as waitForOutput does.
     */
    protected static final java.util.List<String> serverOutput = Collections.synchronizedList(new ArrayList<String>());

    /** Starts stubs/ObtevioServer.java on a free loopback port and points the proxy setting at it. */
    protected static void startServer(String... versions) throws Exception {
        port = freePort();
        java.util.List<String> command = new ArrayList<String>();
        // Runs the source file with this JVM's java launcher; any versions are passed on as extra
        // arguments.
        Collections.addAll(command, System.getProperty("java.home") + "/bin/java", "stubs/ObtevioServer.java", String.valueOf(port));
        Collections.addAll(command, versions);
        // Errors are merged into the output, so the single reader thread drains both and shows
        // both in serverOutput.
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        serverOutput.add(line);
                    }
                } catch (Exception ignore) {
                }
            }
        };
        // Daemon, so it never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        waitForOutput("listening");
        proxyTo(port);
    }

    /** Points the proxy setting at a loopback port where nothing listens. */
    protected static void proxyToNothing() throws Exception {
        proxyTo(freePort());
    }

    private static ServerSocket silent;

    /** Points the proxy setting at a loopback port that takes connections and never answers. */
    protected static void proxyToSilentServer() throws Exception {
        // Loopback only, with a backlog of 50. accept is never called, so connections wait and get
        // no answer.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxyTo(silent.getLocalPort());
    }

    /** Closes the silent server: the connections it holds are reset. */
    protected static void closeSilentServer() throws Exception {
        silent.close();
    }

    protected static void proxyTo(int proxyPort) {
        // From here on, the MIDlet's requests and Peer's reach whatever listens on this port,
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    /**
     * The socket is closed before returning, so nothing listens on the port until someone binds
     * it.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Starts the MIDlet as MicroEmulator does, on an empty record store in memory. */
    protected static void startMidlet() {
        // The system class loader lets the test see the MIDlet's own classes, such as the
        // NetworkManager instance. An in-memory record store means each run starts with no stored
        // data.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.obtevio.Obtevio",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        waitFor(Displayable.class);
    }

    /** Waits until the MIDlet has ended. */
    protected static void waitForMidletEnd() {
        // Waits at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Obtevio.getMidlet(); i++) {
            pause(50);
        }
        assertTrue("the MIDlet ended", MIDletBridge.getCurrentMIDlet() != Obtevio.getMidlet());
    }

    protected static Displayable current() {
        // the MIDlet's own display, without making one as Display.getDisplay would
        DisplayAccess display = Obtevio.getMidlet() == null ? null
                : MIDletBridge.getMIDletAccess(Obtevio.getMidlet()).getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Waits until the current screen is of this type. */
    protected static <T> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            pause(50);
        }
        fail("no " + type.getSimpleName() + " shown; current: " + describe(current()));
        // fail throws; this return only satisfies the compiler.
        return null;
    }

    /** Waits until the current screen has this title. */
    protected static Displayable waitForTitle(String title) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            pause(50);
        }
        fail("no screen '" + title + "' shown; current: " + describe(current()));
        return null;
    }

    /** Waits for an alert whose "title: text" holds this, and returns its text. */
    protected static String waitForAlert(String text) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            // Matches against "title: text", so the text may be found in the title or in the body.
            if (d instanceof Alert && (d.getTitle() + ": " + ((Alert) d).getString()).indexOf(text) >= 0) {
                return ((Alert) d).getString();
            }
            pause(50);
        }
        fail("no alert '" + text + "' shown; current: " + describe(current()));
        return null;
    }

    private static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "alert " + d.getTitle() + ": " + ((Alert) d).getString();
        }
        return d == null ? "nothing" : d.getClass().getSimpleName() + " '" + d.getTitle() + "'";
    }

    /** Gives the current screen the command with this label, as the emulator does. */
    protected static void press(String label) {
        Displayable d = current();
        try {
            // getCommands is not public, so it is reached by reflection.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            Vector all = (Vector) commands.invoke(d);
            for (int i = 0; i < all.size(); i++) {
                Command c = (Command) all.elementAt(i);
                // The first command with this label is the one given.
                if (c.getLabel().equals(label)) {
                    onEventThread(() -> MIDletBridge.getMIDletAccess(Obtevio.getMidlet()).getDisplayAccess()
                            .commandAction(c, d));
                    // Gives the MIDlet time to react before the next step.
                    pause(100);
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("no command " + label + " on " + describe(d));
    }

    /** Selects the list entry with this text and gives the list its "Select" command. */
    protected static void select(String entry) {
        List list = waitFor(List.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                highlight(i);
                press("Select");
                return;
            }
        }
        fail("no entry " + entry + " in " + entries(list));
    }

    protected static java.util.List<String> entries(List list) {
        java.util.List<String> all = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            all.add(list.getString(i));
        }
        return all;
    }

    private static Item item(String label) {
        Form form = waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            // Matches by label prefix, so the first field whose label starts with this text wins.
            if (form.get(i).getLabel() != null && form.get(i).getLabel().startsWith(label)) {
                return form.get(i);
            }
        }
        fail("no field " + label + " on " + describe(form));
        return null;
    }

    protected static void type(String label, String text) {
        TextField field = (TextField) item(label);
        onEventThread(() -> field.setString(text));
    }

    /** Picks an option of a choice group, and tells the form as the emulator does. */
    protected static void choose(String label, String option) {
        ChoiceGroup group = (ChoiceGroup) item(label);
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(option)) {
                // A copy of i, because the lambda needs an effectively final value.
                int index = i;
                Displayable form = current();
                onEventThread(() -> {
                    group.setSelectedIndex(index, true);
                    // In MIDP, a change made from code does not call the ItemStateListener, so the
                    // form is told here, as a key press would tell it.
                    if (form instanceof ItemStateListener) {
                        ((ItemStateListener) form).itemStateChanged(group);
                    }
                });
                return;
            }
        }
        fail("no option " + option);
    }

    /**
     * Any line printed since the last clear counts, including earlier ones.
     */
    protected static String waitForOutput(String text) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            synchronized (serverOutput) {
                for (String line : serverOutput) {
                    if (line.indexOf(text) >= 0) {
                        return line;
                    }
                }
            }
            pause(50);
        }
        fail("the stand-in printed no '" + text + "': " + serverOutput);
        return null;
    }

    /** The password of the stand-in's last SMS to this account. */
    protected static String passwordSentTo(String account) {
        // Waits for the first SMS; the last matching line wins, so a password sent again gives the
        // newest one.
        waitForOutput("SMS to " + account + ": ");
        String password = null;
        synchronized (serverOutput) {
            for (String line : serverOutput) {
                Matcher m = Pattern.compile("SMS to " + account + ": .*password is (\\d+)").matcher(line);
                if (m.find()) {
                    password = m.group(1);
                }
            }
        }
        assertTrue("password SMS to " + account, password != null);
        return password;
    }

    /** From the Write Message editor shown at the start: Cancel leads to the setup form. */
    protected static void openSetupForm() {
        waitForTitle("Write Message");
        press("Cancel");
        waitForTitle("wap setup");
    }

    /** Setup form, OK, "Regist" with country code 86: returns the password of the SMS. */
    protected static String register(String phone, String name) {
        press("OK");
        waitForTitle("Login");
        choose("Choose", "Regist");
        type("Country Code", "86");
        type("Phone Number", phone);
        type("User Name", name);
        press("OK");
        waitForAlert("Registion compelet");
        press("OK");
        waitForTitle("wap setup");
        return passwordSentTo("86" + phone);
    }

    /** Setup form, OK, "Login" with country code 86. */
    protected static void submitLogin(String phone, String password) {
        press("OK");
        waitForTitle("Login");
        type("Country Code", "86");
        type("Phone Number", phone);
        type("Password", password);
        press("OK");
    }

    /** The login ends on the main menu with the session active. */
    protected static void login(String phone, String password) {
        submitLogin(phone, password);
        waitForTitle("Main Menu");
        long end = System.currentTimeMillis() + TIMEOUT;
        // After the main menu shows, waits up to TIMEOUT for the manager to become active.
        while (!NetworkManager.getInstance().isActive() && System.currentTimeMillis() < end) {
            pause(50);
        }
        assertTrue("session active", NetworkManager.getInstance().isActive());
    }

    /** Starts the stand-in and the MIDlet, and opens the setup form. */
    protected static void startAtSetupForm(String... versions) throws Exception {
        startServer(versions);
        startMidlet();
        openSetupForm();
    }

    /** Starts the stand-in and the MIDlet, registers the account and logs it in. */
    protected static String startLoggedIn(String phone, String name) throws Exception {
        startAtSetupForm();
        String password = register(phone, name);
        login(phone, password);
        return password;
    }

    /** Main menu, "Log Out", confirmed: the setup form. */
    protected static void logOut() {
        waitForTitle("Main Menu");
        select("Log Out");
        waitForAlert("Are you sure to logout");
        press("OK");
        waitForTitle("wap setup");
    }

    /** The message poll, woken now: "New SMS", then the main menu. */
    protected static void pollNewMessage() {
        // Ends the backoff wait, so the poll goes out now.
        NetworkManager.wakeUp();
        waitForAlert("New SMS");
        press("OK");
        waitForTitle("Main Menu");
    }

    /** Main menu, "Write Message", and the text typed in the editor. */
    protected static void write(String text) {
        select("Write Message");
        waitForTitle("Write Message");
        setText(text);
    }

    /** The text of the current text box. */
    protected static void setText(String text) {
        TextBox box = waitFor(TextBox.class);
        onEventThread(() -> box.setString(text));
    }

    /** Highlights an entry of the current list. */
    protected static void highlight(int index) {
        List list = waitFor(List.class);
        onEventThread(() -> list.setSelectedIndex(index, true));
    }

    /** Runs a user's action on the emulator's event thread, as its keys and commands come. */
    private static void onEventThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // An array, so the lambda can hand an error back to the test thread.
        Throwable[] error = new Throwable[1];
        MIDletBridge.getMIDletAccess(Obtevio.getMidlet()).getDisplayAccess().getDisplay().callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                error[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            // Fails if the event thread has not run the action within TIMEOUT; an error thrown
            // there is rethrown here as an AssertionError.
            assertTrue("event thread ran", done.await(TIMEOUT, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /** The editor's "Send", then "Input PhoneNumber" in the picker. */
    protected static void sendToNumber(String number) {
        press("Send");
        waitForTitle("Phone Book");
        select("Input PhoneNumber");
        waitForTitle("Input Contact");
        type("Receiver PhoneNumber", number);
        press("OK");
    }

    /** In the phone book, "Add Record" with this name and number. */
    protected static void addRecord(String name, String number) {
        waitForTitle("Phone Book");
        press("Add Record");
        waitForTitle("Edit Record");
        type("Name", name);
        type("Phone Number", number);
        press("OK");
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Another client of the stand-in: its requests go straight to it, as the app's do. */
    protected static class Peer {
        /**
         * Taken from the Session header of an answer and sent back with later requests, as the app
         * does.
         */
        private String session;

        /** One exchange: each request is a short with its length, then its data. */
        public DataReader exchange(byte[]... requests) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/").openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (session != null) {
                c.setRequestProperty("Session", session);
            }
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            for (byte[] r : requests) {
                out.writeShort(r.length);
                out.write(r);
            }
            out.close();
            if (c.getHeaderField("Session") != null) {
                session = c.getHeaderField("Session");
            }
            return new DataReader(c.getInputStream());
        }

        /** Registers and logs in ACCOUNT; returns the answer's status. */
        public byte registerAndLogin(String account, String name) throws Exception {
            exchange(new DataWriter().writeByte(3).writeString(account).writeString(name).writeString("").toByteArray());
            return login(account, passwordSentTo(account));
        }

        public byte login(String account, String password) throws Exception {
            DataReader r = exchange(new DataWriter().writeByte(1).writeString(account).writeString(password)
                    .writeString("").writeString("").writeLong(0).writeLong(0).writeInt(0).writeString("1.4.6.2")
                    .toByteArray());
            // The first byte is skipped; the second is returned as the status.
            r.readByte();
            return r.readByte();
        }

        /** The texts of the messages waiting for this client. */
        public java.util.List<String> receive() throws Exception {
            DataReader r = exchange(new DataWriter().writeByte(-105).writeByte(0).toByteArray());
            r.readByte();
            assertTrue("received", r.readByte() == 0);
            java.util.List<String> texts = new ArrayList<String>();
            // The count is an unsigned byte (0 to 255). Six fields of each message are skipped
            // before its text.
            for (int n = r.readUnsignedByte(); n > 0; n--) {
                r.readLong();
                r.readLong();
                r.readString();
                r.readString();
                r.readLong();
                r.readLong();
                texts.add(r.readString());
            }
            return texts;
        }

        public void sendTo(String number, String text) throws Exception {
            DataReader r = exchange(new DataWriter().writeByte(100).writeLong(0).writeLong(0).writeByte(1)
                    .writeString("").writeString(number).writeLong(0).writeString(text).toByteArray());
            r.readByte();
            assertTrue("sent", r.readByte() == 0);
        }
    }
}
