package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment gateway, which can't be had here. It holds the orders of a file
 * (token=method codes), answers an order's method list on /gateway/trade/query, and on
 * /gateway/trade/pay decrypts the request with the private half of CryptoUtil's key pair and
 * answers prepay data made from the order and the method.
 * Start: java stubs/server/gateway/Gateway.java PORT ORDERS_FILE
 */
public class Gateway {

    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCweTNxZNsG7u2c0eyJw9EkATR5cEasigSdezMRnQviEm1GR2efz4aMfGrdh7lr9P4BPyHj5Ks112qGcxCb+GJaiBIa2AI0YUTLUQHjhVsIpEkw/PE0rmB2ZeG1Rhug7a0n4ufNDXa9c11uQ8pf1roBfT+VWuftfL2YVCzug88VxGgGslnAskes+C2p6u11mNda6IU5izRvMAxohyQs12rDaBG0jCzfPtU2SMP57gy8A7KUlfI+dXlHne0DMAmKjdjFVbS1JUo1FeZ7piYZXUuGYDNQQHl4JEMaa4upNJHtnzkbKnYswPL6kgbqHsvZ3/kTS62eCSml0GQmWUHM1t3ZAgMBAAECggEAB2b+FmqRmWfaRbK0hk7Vbfoy9kkUXdZoPSbWzI1W20PEm6cRHK36ydfKL8Kqr3GWWf0I8eM8n0SK7lrTPoebsIp2n/OhnArcdN7QAngsil9BxrFFeN07pJu/bPgk3oo5siudZ4eCDI5TQ/XJ/l0mbjuPuDcY9Wg/F62oONUEkbgaZY1JOTqD/Kp7KxUMXbc9jyML3UML+053WZD9PnvLFNKr6ZuPjhmbxWBd6NFvpnoQ8DHUKJJXBagvy/Wz198pdSoWRIGw2zHkyxjUGJPZ5At5YrUcXbAOGnDcoW6EkMas7bB1pwQzhq/f7Rkk/YEPiMhr+9PrvuQLPITqMmSRgQKBgQDundM3Bni5hL73nRbGSRv3xLiLz10UhnYMQf/OaIHXadat6KkOjn1lxBFoqG9Ku8iBzGfGnO4dzNZxqNSTUH6SqV7R1uB3dAczvvdpGiaSL79xjMJA/tm3NqTyJYJVOYmYkm+g+7RUKD0/lG8alDqZc8pff4XLK1QygNTMHB+vKQKBgQC9VGnpmBKEFS60Fq4F80Cwbi40bVrNRkZ2+YSPFneDdhZNsypAJr247Eo8At2bvBcc1DcT2Mxmj85UsUoQ2oNeqe3QGEoY+xjxaS9TWwoqrlFICFvxn+YVkznhqKcn0O5DSEBXhZ7GmKZMgXLH10nUCylS8D0xVJpawVj/NPl/MQKBgHKIfNZfm9jod8VguIrKkssVuMMa8IGmnMj7cO7BSPl9ytbE40iialxLhVOn7WuAwRhUZcd2kfDp3lDGCer/6xE4jNPKAQo1PjO/SQBA1hy7IHg/aQpLiXMgnoHAMVP4/yultkEeMAtpGSUIeV/XoF0BsDSwgCbqEEsBfaLPKQIpAoGARjzfwepJzDhziBn1230/3XQyrf53tjnBAHhW5iKGmf2gDplOLlhw//6hF5xUjGb+CBLuj+1Y/x+Qgzj2akQ2glL2R8ILEzNsMHs+NGVM40KiIt//BCe22wAwc/f2cz3+dnWCcTXADpso7q8DXwIOgJzXas53VSq2zL53/s2vVbECgYAm60Ooo+7S0xgrpFvuoPbVob0zjYjJQWI5jPWDfe8azDhkHSLCDkyTwJnBW+21L6uF7AUYJrtAZ5pBe9cJlCG7uHrGkc700Woo5ubNU3jXpagayiKDPOmYl80KdBCQXiHXqODoYmTSjDjFskK7lchy1WAkq8tK5waV52LPB+dNBw==";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("gateway on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, String ordersFile) throws IOException {
        Properties orders = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(ordersFile), StandardCharsets.UTF_8)) {
            orders.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gateway/trade/query", exchange -> answer(exchange, query(orders, read(exchange))));
        server.createContext("/gateway/trade/pay", exchange ->
                answer(exchange, pay(orders, read(exchange), exchange.getRequestHeaders().getFirst("Host"))));
        server.start();
        return server;
    }

    static String query(Properties orders, String body) {
        String methods = order(orders, field(body, "tokenId"));
        if (methods == null) {
            return error("4004", "订单不存在");
        }
        String list = methods.isEmpty() ? "" : "\"" + methods.replace(",", "\",\"") + "\"";
        return ok("\"funcCodeList\":[" + list + "]");
    }

    static String pay(Properties orders, String body, String host) {
        String request;
        try {
            Base64.Decoder base64 = Base64.getDecoder();
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(base64.decode(PRIVATE_KEY))));
            byte[] key = base64.decode(rsa.doFinal(base64.decode(field(body, "key"))));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            request = new String(aes.doFinal(base64.decode(field(body, "data"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return error("4001", "请求解密失败");
        }
        String tokenId = field(request, "tokenId");
        String funcCode = field(request, "funcCode");
        String methods = order(orders, tokenId);
        if (methods == null || !Arrays.asList(methods.split(",")).contains(funcCode)) {
            return error("4002", "订单不支持该支付方式");
        }
        String tradeNo = tokenId + funcCode;
        String prepayData;
        switch (funcCode) {
            case "01020004":
                prepayData = "alipays://pay?tradeNo=" + tradeNo;
                break;
            case "01040001":
                prepayData = "SAND_TN:" + tradeNo;
                break;
            case "01030004":
                prepayData = "http://" + host + "/h5kj?tradeNo=" + tradeNo;
                break;
            default:
                prepayData = tradeNo;
        }
        return ok("\"prepayData\":\"" + prepayData + "\"");
    }

    static String order(Properties orders, String tokenId) {
        return tokenId == null ? null : orders.getProperty(tokenId);
    }

    /**
     * A string field of a flat JSON object, or null.
     */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    static String ok(String data) {
        return "{\"code\":\"200\",\"data\":{" + data + "}}";
    }

    static String error(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
