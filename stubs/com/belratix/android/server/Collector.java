package com.belratix.android.server;

import com.belratix.android.MAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LogCodec;

/**
 * Stand-in for the analytics agent's collector (the /rcv/... and /lbm/m receivers under
 * MAgent.getRootUrl), which can't be had: a JDK HttpServer on 127.0.0.1 that decodes each posted
 * line with LogCodec and keeps the records per path. start() sets the System property
 * magent.root, through which MAgent.getRootUrl points the agent at it.
 */
public class Collector {

    private static Collector instance;
    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();

    public static synchronized Collector start() throws IOException {
        if (instance == null) {
            instance = new Collector();
        }
        System.setProperty(MAgent.ROOT_SETTING, "http://127.0.0.1:" + instance.server.getAddress().getPort());
        return instance;
    }

    private Collector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                int code = 200;
                try {
                    String records = LogCodec.decode(new String(body.toByteArray(), "UTF-8"));
                    synchronized (received) {
                        List<String> list = received.get(ex.getRequestURI().getPath());
                        if (list == null) {
                            received.put(ex.getRequestURI().getPath(), list = new ArrayList<String>());
                        }
                        list.addAll(Arrays.asList(records.split("\n")));
                        list.remove("");
                    }
                } catch (RuntimeException e) {
                    code = 400;
                }
                ex.sendResponseHeaders(code, -1);
                ex.close();
            }
        };
        for (String path : new String[]{"/rcv/m", "/rcv/aclk", "/rcv/ashare", "/rcv/apush", "/rcv/acomment", "/rcv/afav", "/lbm/m"}) {
            server.createContext(path, handler);
        }
        server.start();
    }

    /** The decoded records received so far on a path, e.g. "/rcv/aclk". */
    public List<String> received(String path) {
        synchronized (received) {
            List<String> list = received.get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }
}
