package com.belratix.newssdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news SDK's comment and favourite hosts (feed.example, r.portal.example,
 * comments.example, feeds.example), which can't be had: routes on NewsServer's HttpServer.
 * Comments and replies are stored per item and counted; a user's favourites are the item list
 * collectReset last sent; favorite.html lists the favourites its page is given (_getAppInfo().il).
 */
public class CommentServer {

    /** itemId -> its comments and replies, each {commentId, uid, content, replyId, mainReplyId}. */
    public final Map<String, List<Map<String, String>>> comments = new HashMap<>();
    /** uid -> comma-joined item ids. */
    public final Map<String, String> favourites = new HashMap<>();

    private static CommentServer instance;
    private int lastId;

    public static synchronized CommentServer start() throws IOException {
        if (instance == null) {
            instance = new CommentServer(NewsServer.start());
        }
        return instance;
    }

    private CommentServer(final NewsServer news) {
        news.server().createContext("/api/item/commentCount", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer = new JSONObject();
                NewsServer.put(answer, "cmtSum", thread(NewsServer.query(exchange).get("itemId")).size());
                NewsServer.send(exchange, "application/json", answer.toString());
            }
        });
        news.server().createContext("/api/item/comment", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = NewsServer.query(exchange);
                JSONObject answer = new JSONObject();
                synchronized (CommentServer.this) {
                    List<Map<String, String>> thread = thread(q.get("itemId"));
                    if ("submit".equals(q.get("do")) && q.get("content") != null && !"null".equals(q.get("uid"))) {
                        String id = String.valueOf(++lastId);
                        thread.add(NewsServer.map("commentId", id, "uid", q.get("uid"), "content", q.get("content"),
                                "replyId", q.get("replyId"), "mainReplyId", q.get("mainReplyId")));
                        NewsServer.put(answer, "commentId", id);
                    } else if ("delete".equals(q.get("do"))) {
                        for (Map<String, String> c : new ArrayList<>(thread)) {
                            if (c.get("commentId").equals(q.get("commentId")) && c.get("uid").equals(q.get("uid"))) {
                                thread.remove(c);
                                NewsServer.put(answer, "commentId", c.get("commentId"));
                            }
                        }
                    }
                    NewsServer.put(answer, "status", answer.has("commentId") ? "ok" : "fail");
                }
                NewsServer.send(exchange, "application/json", answer.toString());
            }
        });
        news.server().createContext("/api/item/collectReset", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = NewsServer.query(exchange);
                synchronized (CommentServer.this) {
                    favourites.put(q.get("uid"), q.containsKey("item") ? q.get("item") : "");
                }
                NewsServer.send(exchange, "application/json", "{\"status\":\"ok\"}");
            }
        });
        news.server().createContext("/recom/default/favorite.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject titles = new JSONObject();
                for (List<String[]> items : news.articles.values()) {
                    for (String[] item : items) {
                        NewsServer.put(titles, item[0], item[1]);
                    }
                }
                NewsServer.send(exchange, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>我的收藏</title></head><body><div id=\"list\"></div><script>var titles=" + titles
                        + ";JSON.parse(_CPLUSB._getAppInfo()).il.split(',').forEach(function(id){if(!id)return;"
                        + "var p=document.createElement('p');p.textContent=titles[id]||id;p.onclick=function(){"
                        + "_CPLUSB.openItem(JSON.stringify({itemid:id,url:'https://recom.example/recom/item?id='+id,tt:p.textContent}));};"
                        + "document.getElementById('list').appendChild(p);});</script></body></html>");
            }
        });
    }

    private synchronized List<Map<String, String>> thread(String itemId) {
        if (!comments.containsKey(itemId)) {
            comments.put(itemId, new ArrayList<Map<String, String>>());
        }
        return comments.get(itemId);
    }
}
