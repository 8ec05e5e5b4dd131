/*
 * A small working stand-in for the Obtevio server, which can't be had: it answers each request
 * of the app's POSTs in turn with its command byte, a status and that command's fields (nothing
 * for heartbeat and exit), keeps accounts, sessions, waiting messages, phone books and
 * invitations in memory, and prints every SMS it would send as
 * "SMS to NUMBER: TEXT" (the stand-in for the SMS gateway).
 *
 * Run: java stubs/ObtevioServer.java PORT [NEWEST_CLIENT_VERSION [OLDEST_CLIENT_VERSION]]
 * The app reaches it through the JVM's proxy setting (-Dhttp.proxyHost/-Dhttp.proxyPort).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObtevioServer {

    static final String CLIENT_VERSION = "1.4.6.2";

    static class Account {
        long id;
        String account;
        String password;
        String nickname;
        String language = "en";
        long lastSync;
        String session;
        List<Message> waiting = new ArrayList<>();
        List<String[]> phoneBook = new ArrayList<>();
    }

    static class Message {
        long time;
        long id;
        long date;
        Account sender;
        String text;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> invited = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String newest;
    private final String oldest;
    private long nextId = 1;

    ObtevioServer(String newest, String oldest) {
        this.newest = newest;
        this.oldest = oldest;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String newest = args.length > 1 ? args[1] : CLIENT_VERSION;
        String oldest = args.length > 2 ? args[2] : CLIENT_VERSION;
        ObtevioServer server = new ObtevioServer(newest, oldest);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Obtevio server stand-in listening on 127.0.0.1:" + port);
    }

    /** One exchange: the requests of the body in order, one answer each. */
    synchronized void handle(HttpExchange exchange) throws IOException {
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        String token = exchange.getRequestHeaders().getFirst("Session");
        String opened = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        while (body.available() > 0) {
            byte[] data = new byte[body.readShort()];
            body.readFully(data);
            String session = answer(new DataInputStream(new ByteArrayInputStream(data)), out, token);
            if (session != null) {
                token = opened = session;
            }
        }
        if (opened != null) {
            exchange.getResponseHeaders().set("Session", opened);
        }
        byte[] answer = buffer.toByteArray();
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }

    /** Answers one request; returns the token of a session that a login opened. */
    private String answer(DataInputStream in, DataOutputStream out, String token) throws IOException {
        byte cmd = in.readByte();
        switch (cmd) {
            case 0:
                return null;
            case 1:
                return login(in, out);
            case 3:
                register(in, out);
                return null;
            case 4:
                getPassword(in, out);
                return null;
            default:
        }
        Account self = token == null ? null : sessions.get(token);
        if (cmd == 5) {
            if (self != null && token.equals(self.session)) {
                self.session = null;
            }
            sessions.remove(token);
            return null;
        }
        out.writeByte(cmd);
        if (self == null) {
            out.writeByte(-4);
        } else if (!token.equals(self.session)) {
            out.writeByte(-3);
        } else if (cmd == 100) {
            send(self, in, out);
        } else if (cmd == -105) {
            receive(self, in, out);
        } else if (cmd == 103) {
            invite(self, in, out);
        } else if (cmd == 105) {
            editProfile(self, in, out);
        } else if (cmd == 113) {
            self.phoneBook.clear();
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                self.phoneBook.add(new String[] {in.readUTF(), in.readUTF(), in.readUTF()});
            }
            out.writeByte(0);
        } else if (cmd == 114) {
            out.writeByte(0);
            out.writeByte(Math.min(self.phoneBook.size(), 255));
            for (int i = 0; i < self.phoneBook.size() && i < 255; i++) {
                for (String field : self.phoneBook.get(i)) {
                    out.writeUTF(field);
                }
            }
        } else if (cmd == 115) {
            profileSync(self, out);
        } else {
            out.writeByte(-1);
        }
        return null;
    }

    private String login(DataInputStream in, DataOutputStream out) throws IOException {
        String account = in.readUTF();
        String password = in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readLong();
        in.readLong();
        in.readInt();
        String version = in.readUTF();
        out.writeByte(1);
        Account a = accounts.get(account);
        if (a == null || !a.password.equals(password)) {
            out.writeByte(1);
            return null;
        }
        String update = "http://obtevio.server/obtevio.jad";
        if (compareVersions(version, oldest) < 0) {
            out.writeByte(3);
            out.writeUTF(update);
            return null;
        }
        if (compareVersions(version, newest) < 0) {
            out.writeByte(2);
            out.writeUTF(update);
        } else {
            out.writeByte(0);
        }
        out.writeUTF(a.language);
        out.writeLong(a.lastSync);
        out.writeUTF(a.nickname);
        a.session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(a.session, a);
        return a.session;
    }

    private void register(DataInputStream in, DataOutputStream out) throws IOException {
        String account = in.readUTF();
        String name = in.readUTF();
        in.readUTF();
        out.writeByte(3);
        if (name.trim().isEmpty() || name.length() > 17) {
            out.writeByte(2);
        } else if (!account.matches("\\+?[0-9]{5,21}")) {
            out.writeByte(4);
        } else if (find(account) != null) {
            out.writeByte(3);
        } else {
            Account a = new Account();
            a.id = nextId++;
            a.account = account;
            a.nickname = name;
            a.password = String.valueOf(random.nextInt(100000000));
            accounts.put(account, a);
            sms(account, "Welcome to Obtevio, " + name + ". Your password is " + a.password);
            out.writeByte(0);
        }
    }

    private void getPassword(DataInputStream in, DataOutputStream out) throws IOException {
        Account a = accounts.get(in.readUTF());
        out.writeByte(4);
        if (a == null) {
            out.writeByte(1);
        } else {
            sms(a.account, "Your Obtevio password is " + a.password);
            out.writeByte(0);
        }
    }

    private void send(Account self, DataInputStream in, DataOutputStream out) throws IOException {
        long time = in.readLong();
        in.readLong();
        in.readByte();
        in.readUTF();
        String number = in.readUTF();
        in.readLong();
        String text = in.readUTF();
        Message m = new Message();
        m.date = System.currentTimeMillis();
        m.time = time > 0 ? time : m.date;
        m.id = nextId++;
        m.sender = self;
        m.text = text;
        Account to = find(number);
        if (to != null) {
            to.waiting.add(m);
            out.writeByte(0);
            out.writeUTF("Your message has been delivered to " + to.nickname + ".");
        } else {
            sms(number, self.nickname + ": " + text);
            out.writeByte(2);
        }
        out.writeLong(m.time);
        out.writeLong(m.id);
        out.writeLong(m.date);
    }

    private void receive(Account self, DataInputStream in, DataOutputStream out) throws IOException {
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            long confirmed = in.readLong();
            self.waiting.removeIf(m -> m.id == confirmed);
        }
        int n = Math.min(self.waiting.size(), 255);
        out.writeByte(0);
        out.writeByte(n);
        for (Iterator<Message> i = self.waiting.iterator(); n-- > 0;) {
            Message m = i.next();
            out.writeLong(m.time);
            out.writeLong(m.id);
            out.writeUTF(m.sender.nickname);
            out.writeUTF(m.sender.account);
            out.writeLong(m.sender.id);
            out.writeLong(m.date);
            out.writeUTF(m.text);
        }
    }

    private void invite(Account self, DataInputStream in, DataOutputStream out) throws IOException {
        int n = in.readUnsignedByte();
        out.writeByte(0);
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            String number = in.readUTF();
            String last10 = last10(number);
            Account inviter = invited.get(last10);
            int result;
            if (find(number) != null) {
                result = 1;
            } else if (inviter != null && inviter != self) {
                result = 3;
            } else {
                invited.put(last10, self);
                sms(number, self.nickname + " invites you to Obtevio, the short message service.");
                result = 2;
            }
            out.writeUTF(number);
            out.writeByte(result);
        }
    }

    private void editProfile(Account self, DataInputStream in, DataOutputStream out) throws IOException {
        String nickname = in.readUTF();
        String password = in.readUTF();
        String language = in.readUTF();
        if (!nickname.isEmpty()) {
            self.nickname = nickname;
        }
        if (!password.isEmpty()) {
            self.password = password;
        }
        if (!language.isEmpty()) {
            self.language = language;
        }
        out.writeByte(0);
    }

    private void profileSync(Account self, DataOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeUTF(self.nickname);
        out.writeLong(self.lastSync);
        out.writeUTF(self.language);
        out.writeShort(self.waiting.size());
        out.writeByte(self.account.startsWith("86") ? 8 : self.account.startsWith("91") ? 5
                : self.account.startsWith("1") ? -5 : 0);
        out.writeInt(0);
        out.writeUTF("Obtevio account " + self.account + " (" + self.nickname + ")");
        out.writeUTF(Long.toHexString(random.nextLong()));
        self.lastSync = System.currentTimeMillis();
    }

    /** The account whose number ends in the same last 10 digits. */
    private Account find(String number) {
        String last10 = last10(number);
        for (Account a : accounts.values()) {
            if (last10(a.account).equals(last10)) {
                return a;
            }
        }
        return null;
    }

    private static String last10(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void sms(String number, String text) {
        System.out.println("SMS to " + number + ": " + text);
    }
}
