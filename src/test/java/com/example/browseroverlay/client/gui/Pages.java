/*
 * Serves fixed HTML pages from a local HTTP server on a free loopback port. url builds addresses
 * from the bound port, and every request, known or not, is counted in hitsByPath. The form, zoom
 * and cookie pages write what they observe into document.title, so a test reads its results off
 * the tab title.
 */
package com.example.browseroverlay.client.gui;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test pages on 127.0.0.1. Each page reports what it receives through its title, which the
 * overlay shows on the tab. {@code /setcookie} sets a cookie; {@code /cookie} shows the cookies it sees.
 */
final class Pages {
    /**
     * The form page reports input as v:, a submit as sent:, scrolling as y:, clicks outside the
     * field as down:x,y and resizes as w:. The zoom page reports its width at load and on each
     * resize.
     */
    private static final Map<String, String> PAGES = Map.of(
            "/home", "<title>Home</title><body style='margin:0;background:#ff0000'>",
            "/a", "<title>Page A</title><body style='background:#00ff00'>A",
            "/b", "<title>Page B</title><body style='background:#0000ff'>B",
            "/form", "<title>Form</title><body style='margin:0;height:5000px'>"
                    + "<form onsubmit=\"document.title='sent:'+f.value;return false\">"
                    + "<input id=f style='position:absolute;left:0;top:0;width:300px;height:40px'"
                    + " oninput=\"document.title='v:'+this.value\"></form>"
                    + "<script>onscroll=()=>document.title='y:'+scrollY;"
                    + "onmousedown=e=>{if(e.target.id!='f')document.title='down:'+e.clientX+','+e.clientY};"
                    + "onresize=()=>document.title='w:'+innerWidth</script>",
            "/find", "<title>Find</title><body style='margin:0;background:#fff;font:40px sans-serif'>"
                    + "needle hay needle hay needle",
            "/zoom", "<script>onresize=()=>document.title='w:'+innerWidth;onresize()</script>",
            "/setcookie", "<title>set</title>",
            "/cookie", "<title>x</title><script>document.title='cookie:'+document.cookie</script>");

    /**
     * ConcurrentHashMap.merge keeps the count exact when the server handles requests off the test
     * thread.
     */
    final Map<String, Integer> hitsByPath = new ConcurrentHashMap<>();
    private final HttpServer server;

    Pages() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hitsByPath.merge(path, 1, Integer::sum);
            byte[] body = PAGES.getOrDefault(path, "<title>404</title>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // no-store keeps the browser from caching, so each visit reaches the server and is
            // counted.
            exchange.getResponseHeaders().add("Cache-Control", "no-store");
            if (path.equals("/setcookie")) {
                exchange.getResponseHeaders().add("Set-Cookie", "seen=yes; Max-Age=600");
            }
            exchange.sendResponseHeaders(PAGES.containsKey(path) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
