// Stands in for the app's backend (business API under /api) and its device/alarm platform (at the root):
// one local HTTP server on 127.0.0.1, state in memory, loaded from a JSON data file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    // family, firm type that owns its orders, label in the bill lists
    static final String[][] FAMILIES = {
            {"StoreOrder", "1", "进店单"}, {"Invoice", "3", "发货单"}, {"DeliveryOrder", "3", "送货单"},
            {"Warehousing", "4", "入库单"}, {"OutLibrary", "4", "出库单"}, {"OutFactoryOrder", "2", "出厂单"}};
    static final String[] FIRM_TYPES = {"", "销售", "生产", "运输", "仓储"};
    // Item.Level: 0 single product, 1 level-1 package, 2 level-2 package, 3 tray
    static final String[] LEVELS = {"单品", "一级包装", "二级包装", "托盘"};
    static final List<String> ORDER_CALLS = Arrays.asList("ScanCode", "Bind", "ScanCodeByBind", "ChangeStatus", "ModifyDeviceMessage");

    public static class Data {
        public List<Firm> Firms = new ArrayList<>();
        public List<User> Users = new ArrayList<>();
        public List<Item> Items = new ArrayList<>();
        public List<Order> Orders = new ArrayList<>();
        public List<Device> Devices = new ArrayList<>();
        public Map<String, List<Point>> GpsLogs = new LinkedHashMap<>();
        public List<Alarm> Alarms = new ArrayList<>();
    }

    public static class Firm {
        public int FirmId;
        public String FirmName, FirmType, FirmGLN;
    }

    public static class User {
        public String UserId, LoginName, Password, UserName;
        public int FirmId;
    }

    public static class Item {
        public String Code, EPC, Parent, ProductName, OrderNumber, OrderTime, FirmName;
        public int Level, Capacity, TrayCapacity;
        public boolean Sold;
    }

    public static class Order {
        public String Family, Code, Date, GPSCode, HumitureCode, VideoCode;
        public int FirmId;
        public List<String> Trays = new ArrayList<>(), Bound = new ArrayList<>();
        public boolean IsOver;
    }

    // a humiture sensor has Temperature/Humidity, a GPS tracker Longitude/Latitude, a camera VideoImagegUrl
    public static class Device {
        public String No, Temperature, Humidity, Longitude, Latitude, VideoImagegUrl;
    }

    public static class Point {
        public String Latitude, Longitude, Temperature, Humidity, Videoimage;
    }

    public static class Alarm {
        public int Code;
        public String FirmGln, HumitureCode, RealTemperature;
        public int LowestTemperatureThreshold, HighestTemperatureThreshold;
        public String AlarmContent, AbnormalComeTime, AbnormalRestoreTime;
        public boolean AbnormalIsRestore, AbnormalIsAccept;
        public String CreateTime, UpdateTime;
        public int MonitorCount;
    }

    public final Data data;
    public final Map<String, User> tokens = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public static StubServer start(String dataFile, int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), UTF_8)) {
            return new StubServer(new Gson().fromJson(r, Data.class), port);
        }
    }

    private StubServer(Data data, int port) throws IOException {
        this.data = data;
        for (Order o : data.Orders) {
            if (family(o.Family) == null || !family(o.Family)[1].equals(firm(o.FirmId).FirmType))
                throw new IllegalArgumentException("order " + o.Code + " does not fit its family's firm type");
            for (String t : o.Trays)
                if (item(t) == null || item(t).Level != 3) throw new IllegalArgumentException("no tray " + t);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args[0], Integer.parseInt(args[1]));
        System.out.println("listening on http://127.0.0.1:" + s.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // "//AlarmInfo/update" parses as an authority, so put it back in front of the path
        String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                + uri.getRawPath();
        path = path.replaceAll("/+", "/");
        Map<String, String> p = form(uri.getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        Object answer;
        try {
            answer = path.startsWith("/api/") ? api(path.substring(5), p, ex.getRequestHeaders().getFirst("Token"))
                    : platform(path, p);
        } catch (RuntimeException e) {
            answer = path.startsWith("/api/") ? answer(0, "参数错误: " + e.getMessage(), null)
                    : map("State", "fail", "Result", false, "Message", "参数错误: " + e.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8).trim();
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    // ---------- business API ----------

    private Object api(String path, Map<String, String> p, String token) {
        if (path.equals("app/Login/Login")) return login(p);
        User u = token == null ? null : tokens.get(token);
        if (u == null) return answer(2, "Token验证失败", null);
        Firm f = firm(u.FirmId);
        switch (path) {
            case "BillManager/QueryNewOrderList": return bills(f, false);
            case "BillManager/QueryOverOrderList": return bills(f, true);
            case "ScanCode/ScanCodeByTray": {
                Item t = find(p, "RecallCode");
                if (t == null || t.Level != 3) return answer(0, "托盘不存在", null);
                return answer(1, "查询成功", map("Code", t.Code, "EPC", t.EPC));
            }
            case "ScanCode/ChangedEPCCode": {
                Item i = find(p, "Code");
                if (i == null) return answer(0, "编码不存在", null);
                return answer(1, "获取EPC成功", map("Code", i.Code, "EPC", i.EPC));
            }
            case "Sales/SingleProduct": return sell(p.get("ProductList"));
            case "app/OrderTrace/GetCarGPSLog": return track(p.get("KeyValue"));
            case "PackageBind/ScanCodeByOnePackage": return parent(p, 1);
            case "PackageBind/ScanCodeByTwoPackage": return parent(p, 2);
            case "PackageBind/ScanCodeByTray": return parent(p, 3);
            case "PackageBind/ChildPackageScanCodeBySingle": return child(p, 0);
            case "PackageBind/ChildPackageScanCodeByTwoPackage": return child(p, 1);
            case "PackageBind/ChildPackageScanCodeByTray": return child(p, 2);
            case "PackageBind/PackageBind": return packageBind(p);
        }
        String[] seg = path.split("/");
        if (seg.length == 2 && family(seg[0]) != null && ORDER_CALLS.contains(seg[1])) return order(seg[0], seg[1], p, f);
        return answer(0, "接口不存在: " + path, null);
    }

    private Object login(Map<String, String> p) {
        for (User u : data.Users) {
            if (!u.LoginName.equals(p.get("LoginName")) || !u.Password.equals(p.get("Password"))) continue;
            Firm f = firm(u.FirmId);
            if (!f.FirmType.equals(p.get("FirmType"))) return answer(0, "该用户不属于所选企业类型", null);
            String token = UUID.randomUUID().toString();
            tokens.put(token, u);
            return answer(1, "登录成功", map("Token", token, "UserId", u.UserId, "UserName", u.UserName,
                    "FirmId", f.FirmId, "FirmName", f.FirmName, "FirmType", f.FirmType,
                    "Firm_Type", FIRM_TYPES[Integer.parseInt(f.FirmType)], "FirmGLN", f.FirmGLN == null ? "" : f.FirmGLN));
        }
        return answer(0, "用户名或密码错误", null);
    }

    private Object bills(Firm f, boolean over) {
        List<Object> l = new ArrayList<>();
        for (Order o : data.Orders) {
            if (o.FirmId != f.FirmId || o.IsOver != over) continue;
            l.add(map("OrderNumber", o.Code, "OrderType", family(o.Family)[2], "Date", o.Date,
                    "OrderStatus", o.IsOver ? "已确认" : o.Bound.isEmpty() ? "未绑定" : "已绑定"));
        }
        return answer(1, "查询成功", l);
    }

    private Object order(String fam, String call, Map<String, String> p, Firm f) {
        String code = p.get(call.equals("Bind") ? "OrderID" : "Code");
        Order o = null;
        for (Order x : data.Orders)
            if (x.Family.equals(fam) && x.Code.equals(code) && x.FirmId == f.FirmId) o = x;
        if (o == null) return answer(0, "单号不存在", null);
        switch (call) {
            case "ScanCode":
                return answer(1, "查询成功", map("Code", o.Code, "IsBind", !o.Bound.isEmpty(), "TrayList", trays(o.Trays, o)));
            case "Bind": {
                if (o.IsOver) return answer(0, "该单号已完成确认", null);
                List<String> add = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(p.getOrDefault("TrayList", "[]")).getAsJsonArray()) {
                    JsonObject t = e.getAsJsonObject();
                    String c = t.get("Code").getAsString();
                    if (!o.Trays.contains(c)) return answer(0, "托盘" + c + "不属于此单号", null);
                    if (t.has("IsBind") && t.get("IsBind").getAsInt() == 1 && !o.Bound.contains(c) && !add.contains(c)) add.add(c);
                }
                if (add.isEmpty()) return answer(0, "没有已扫描的托盘", null);
                o.Bound.addAll(add);
                return answer(1, "绑定成功", null);
            }
            case "ScanCodeByBind":
                if (o.Bound.isEmpty()) return answer(0, "该单号未绑定托盘", null);
                return answer(1, "查询成功", map("Code", o.Code, "IsOver", o.IsOver, "TrayList", trays(o.Bound, o)));
            case "ChangeStatus":
                if (o.Bound.isEmpty()) return answer(0, "该单号未绑定托盘", null);
                o.IsOver = true;
                return answer(1, "确认成功", map("Code", o.Code, "GPSCode", o.GPSCode, "HumitureCode", o.HumitureCode,
                        "VideoCode", o.VideoCode));
            default: {
                Point pt = new Point();
                pt.Latitude = number(p, "Latitude");
                pt.Longitude = number(p, "Longitude");
                pt.Temperature = number(p, "Temperature");
                pt.Humidity = number(p, "Humidity");
                pt.Videoimage = p.get("Videoimage");
                data.GpsLogs.computeIfAbsent(o.Code, k -> new ArrayList<>()).add(pt);
                return answer(1, "上传成功", null);
            }
        }
    }

    private List<Object> trays(List<String> codes, Order o) {
        List<Object> l = new ArrayList<>();
        for (String c : codes) l.add(map("Code", c, "EPC", item(c).EPC, "IsBind", o.Bound.contains(c) ? 3 : 2));
        return l;
    }

    private static String number(Map<String, String> p, String key) {
        String v = p.get(key);
        try {
            Double.parseDouble(v);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(key + "不是数字");
        }
        return v;
    }

    private Object track(String key) {
        List<Point> l = data.GpsLogs.get(key);
        if (l == null) {
            for (Order o : data.Orders) if (o.Code.equals(key)) return answer(1, "查询成功", new ArrayList<>());
            return answer(0, "未找到该单号的轨迹", null);
        }
        return answer(1, "查询成功", l);
    }

    private Object sell(String list) {
        if (list == null || list.trim().isEmpty()) return answer(0, "请扫描单品", null);
        List<Item> sold = new ArrayList<>();
        for (String c : list.split(",")) {
            c = c.trim();
            if (!c.startsWith("010")) return answer(0, c + "不是单品码", null);
            Item i = item(c);
            if (i == null || i.Level != 0) return answer(0, "单品" + c + "不存在", null);
            if (i.Sold || sold.contains(i)) return answer(0, "单品" + c + "已售出", null);
            sold.add(i);
        }
        for (Item i : sold) i.Sold = true;
        return answer(1, "售出成功", null);
    }

    private Object parent(Map<String, String> p, int level) {
        Item i = find(p, "RecallCode");
        if (i == null || i.Level != level) return answer(0, "未找到该" + LEVELS[level], null);
        List<Object> ch = new ArrayList<>();
        for (Item c : data.Items)
            if (i.Code.equals(c.Parent)) ch.add(map("isBind", true, "Code", c.Code, "EPCCode", c.EPC));
        return answer(1, "查询成功", map("Code", i.Code, "EPCCode", i.EPC, "Capacity", String.valueOf(i.Capacity),
                "ProductName", text(i.ProductName), "OrderNumber", text(i.OrderNumber), "OrderTime", text(i.OrderTime),
                "FirmName", text(i.FirmName), "ChiltList", ch));
    }

    private Object child(Map<String, String> p, int level) {
        Item i = find(p, "RecallCode");
        if (i == null || i.Level != level) return answer(0, "该码不是" + LEVELS[level], null);
        if (i.Parent != null) return answer(0, LEVELS[level] + i.Code + "已绑定到" + i.Parent, null);
        if (i.Sold) return answer(0, "单品" + i.Code + "已售出", null);
        Map<String, Object> d = map("Code", i.Code, "EPCCode", i.EPC);
        if (level == 2) d.put("Capacity", String.valueOf(i.TrayCapacity));
        return answer(1, "查询成功", d);
    }

    private Object packageBind(Map<String, String> p) {
        Item parent = item(p.get("Code"));
        if (parent == null || parent.Level < 1) return answer(0, "包装不存在", null);
        String name = LEVELS[parent.Level - 1];
        int count = 0;
        for (Item c : data.Items) if (parent.Code.equals(c.Parent)) count++;
        List<Item> add = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("ChildPackageList", "[]")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("isBind") || o.get("isBind").getAsBoolean()) continue;
            String code = o.get("Code").getAsString();
            Item c = item(code);
            if (c == null || c.Level != parent.Level - 1) return answer(0, code + "不是" + name, null);
            if (parent.Code.equals(c.Parent) || add.contains(c)) continue;
            if (c.Parent != null) return answer(0, name + code + "已绑定到" + c.Parent, null);
            if (c.Sold) return answer(0, "单品" + code + "已售出", null);
            add.add(c);
        }
        if (add.isEmpty()) return answer(0, "没有需要绑定的" + name, null);
        if (count + add.size() != parent.Capacity)
            return answer(0, name + "数量错误,需要" + parent.Capacity + "个", null);
        for (Item c : add) c.Parent = parent.Code;
        return answer(1, "绑定成功", null);
    }

    // ---------- device / alarm platform ----------

    private Object platform(String path, Map<String, String> p) {
        switch (path) {
            case "/DeviceInfo": {
                Device h = device(p.get("temperatureNo")), g = device(p.get("gpsNo")), c = device(p.get("cameraNo"));
                if (h == null || h.Temperature == null) return map("State", "fail", "Message", "温湿度设备不存在: " + p.get("temperatureNo"));
                if (g == null || g.Longitude == null) return map("State", "fail", "Message", "GPS设备不存在: " + p.get("gpsNo"));
                if (c == null || c.VideoImagegUrl == null) return map("State", "fail", "Message", "摄像头不存在: " + p.get("cameraNo"));
                return map("State", "success", "Message", "查询成功", "Content", map("QueryTime", p.get("queryTime"),
                        "HumitureInfo", map("Temperature", h.Temperature, "Humidity", h.Humidity),
                        "GpsInfo", map("Longitude", g.Longitude, "Latitude", g.Latitude),
                        "VideoImageInfo", map("VideoImagegUrl", c.VideoImagegUrl)));
            }
            case "/AlarmCountInfo":
                return map("State", "success", "Message", "查询成功", "Content", alarms(p).size());
            case "/AlarmInfo":
                return map("Result", true, "Message", "查询成功", "Content", alarms(p));
            case "/AlarmInfo/update":
                for (Alarm a : data.Alarms) {
                    if (!String.valueOf(a.Code).equals(p.get("alarmId"))) continue;
                    a.AbnormalIsAccept = true;
                    a.UpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    return map("State", "success", "Message", "处理成功", "Content", a.Code);
                }
                return map("State", "fail", "Message", "报警不存在: " + p.get("alarmId"));
        }
        return map("State", "fail", "Result", false, "Message", "接口不存在: " + path);
    }

    // isAccept=1: alarms still awaiting acceptance, 0: accepted ones, absent: all
    private List<Alarm> alarms(Map<String, String> p) {
        String accept = p.get("isAccept");
        List<Alarm> l = new ArrayList<>();
        for (Alarm a : data.Alarms)
            if (a.FirmGln.equals(p.get("firmGln")) && (accept == null || accept.equals("1") != a.AbnormalIsAccept)) l.add(a);
        return l;
    }

    // ---------- lookups ----------

    private static String[] family(String name) {
        for (String[] f : FAMILIES) if (f[0].equals(name)) return f;
        return null;
    }

    private Firm firm(int id) {
        for (Firm f : data.Firms) if (f.FirmId == id) return f;
        throw new IllegalArgumentException("no firm " + id);
    }

    private Item item(String code) {
        for (Item i : data.Items) if (i.Code.equals(code)) return i;
        return null;
    }

    // by Code, or by EPC when IsEPC is true
    private Item find(Map<String, String> p, String key) {
        boolean epc = Boolean.parseBoolean(p.get("IsEPC"));
        for (Item i : data.Items) if ((epc ? i.EPC : i.Code).equals(p.get(key))) return i;
        return null;
    }

    private Device device(String no) {
        for (Device d : data.Devices) if (d.No.equals(no)) return d;
        return null;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, Object> answer(int status, String message, Object data) {
        return map("StatusCode", status, "Message", message, "Data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
