/*
 * Maps server JSON onto beans by reflection. Public fetch methods choose a bean class and go
 * through fetchBean for an object body or fetchList for an array body. Both call request, then
 * fill or toList, which recurse into list fields through LIST_ITEMS. Failures are caught only in
 * those two helpers and logged with the URL. fetchSearchResult and fetchUpdatedChapterList
 * post-process the parsed result.
 */
package com.ixtetia.novel.api;

import com.ixtetia.novel.bean.BookCover;
import com.ixtetia.novel.bean.BookUpdateInfo;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.FindBookClassify;
import com.ixtetia.novel.bean.FindBookClassifyGrop;
import com.ixtetia.novel.bean.FindBookDetailGroupItem;
import com.ixtetia.novel.bean.FindBookDetailItem;
import com.ixtetia.novel.bean.FindBookLables;
import com.ixtetia.novel.bean.FindBookLablesGrop;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.bean.FindBookRankGrop;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.bean.SearchResult;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.stream.StreamDecoder;
import com.ixtetia.novel.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 书籍服务接口：请求 URL，按 Content-Encoding 解码响应，把 JSON 解析成 bean。
 * The JSON keys are the beans' field names. Every method returns null when the request or the
 * parse fails.
 */
public final class BookApi {

    /** The element type of each list field of the beans. */
    private static final Map<String, Class<?>> LIST_ITEMS = new HashMap<String, Class<?>>();

    static {
        // Keyed by field name, not by bean class, so a list field of the same name in any bean
        // gets the same element type; an ArrayList field named nowhere here is left unset by fill.
        LIST_ITEMS.put("detailList", FindBookDetailItem.class);
        LIST_ITEMS.put("lable_list", FindBookLables.class);
        LIST_ITEMS.put("rank_list", FindBookRank.class);
        LIST_ITEMS.put("classify_list", FindBookClassify.class);
        LIST_ITEMS.put("items", SearchResultItem.class);
        LIST_ITEMS.put("chapters", Chapter.class);
    }

    public static FindBookDetailGroupItem fetchRankBookDetail(String url) {
        return fetchBean(url, FindBookDetailGroupItem.class);
    }

    public static FindBookLablesGrop fetchHotLabels(String url) {
        return fetchBean(url, FindBookLablesGrop.class);
    }

    public static FindBookRankGrop fetchRankList(String url) {
        return fetchBean(url, FindBookRankGrop.class);
    }

    public static FindBookClassifyGrop fetchClassifyList(String url) {
        return fetchBean(url, FindBookClassifyGrop.class);
    }

    /**
     * 搜索结果。sortType is the request's sort_type, so the screen can tell the pages of its current
     * sort from those of an earlier one.
     */
    public static SearchResult fetchSearchResult(String url) {
        SearchResult result = fetchBean(url, SearchResult.class);
        // For a URL containing &sort_type=2&page=1 the group is "2" and sortType becomes 2;
        // without the parameter, sortType keeps the bean's default.
        Matcher m = Pattern.compile("[?&]sort_type=(\\d+)").matcher(url);
        if (result != null && m.find()) {
            result.sortType = Integer.parseInt(m.group(1));
        }
        return result;
    }

    public static BookCover fetchBookCover(String url) {
        return fetchBean(url, BookCover.class);
    }

    public static ArrayList fetchChapterList(String url) {
        return fetchList(url, null, Chapter.class);
    }

    /**
     * The chapters of the list after a chapter, each stamped with the book's gid.
     */
    public static ArrayList fetchUpdatedChapterList(int gid, String url) {
        ArrayList chapters = fetchList(url, null, Chapter.class);
        // A failed fetch returns null unchanged.
        if (chapters != null) {
            for (Object o : chapters) {
                ((Chapter) o).gid = gid;
            }
        }
        return chapters;
    }

    /**
     * 章节内容（批量）。Each chapter carries the gid and sequence of the request it answers.
     */
    public static ArrayList fetchBatchChapters(String url, ArrayList params) {
        return fetchList(url, params, Chapter.class);
    }

    public static ArrayList fetchNovelUpdates(String url, ArrayList params) {
        return fetchList(url, params, BookUpdateInfo.class);
    }

    public static ArrayList fetchChaptersByName(String url) {
        return fetchList(url, null, SearchChapter.class);
    }

    public static ArrayList fetchMultiSource(String url) {
        return fetchList(url, null, SearchChapter.class);
    }

    private static <T> T fetchBean(String url, Class<T> type) {
        try {
            // A non-OK response passes null on to fill, and an array body fails the cast; either
            // way the exception is caught below.
            return fill(type.newInstance(), (JSONObject) request(url, null));
        } catch (Exception e) {
            Logger.d("BookApi", url + " : " + e);
            return null;
        }
    }

    private static ArrayList fetchList(String url, ArrayList params, Class<?> type) {
        try {
            // A non-OK response makes toList throw on the null array, so the list result is null
            // too.
            return toList((JSONArray) request(url, params), type);
        } catch (Exception e) {
            Logger.d("BookApi", url + " : " + e);
            return null;
        }
    }

    /**
     * GET, or POST of the form pairs when there are any; the body is decoded through StreamDecoder
     * with the response's Content-Encoding and parsed as JSON.
     */
    private static Object request(String url, List params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts are in milliseconds: 15 s to connect and 30 s per read; a timeout becomes
            // null in the calling helper.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The encoding the server actually chose is read back from the response and handed to
            // StreamDecoder.
            conn.setRequestProperty("Accept-Encoding", "gzip,esenc");
            // Null params means GET; an empty list still switches to POST with an empty body.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Object o : params) {
                    BasicNameValuePair pair = (BasicNameValuePair) o;
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Pairs (gid, 12) and (seq, 3) give the body gid=12&seq=3; String.valueOf
                    // turns a null value into the text null.
                    form.append(URLEncoder.encode(pair.getName(), "utf-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(pair.getValue()), "utf-8"));
                }
                // Output must be enabled before getOutputStream is called.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("utf-8"));
                out.close();
            }
            // Any status but 200 returns null without reading the body; the finally block still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = StreamDecoder.wrap(conn.getContentEncoding(), conn.getInputStream());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The body is read as UTF-8 whatever charset the server names; nextValue yields the
            // top-level value, which the helpers cast to an object or an array.
            return new JSONTokener(body.toString("utf-8")).nextValue();
        } finally {
            // Runs on every path, including exceptions thrown while writing or reading.
            conn.disconnect();
        }
    }

    private static ArrayList toList(JSONArray array, Class<?> type) throws Exception {
        ArrayList list = new ArrayList();
        // An element that is not a JSON object throws and fails the whole list.
        for (int i = 0; i < array.length(); i++) {
            list.add(fill(type.newInstance(), array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Sets each public field of the bean from the key of its name. String fields the JSON lacks
     * get "" (the screens dereference them), list fields get their items.
     */
    private static <T> T fill(T bean, JSONObject json) throws Exception {
        // getFields returns public fields only, inherited ones included; non-public fields are
        // never filled.
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            String key = field.getName();
            Class<?> type = field.getType();
            if (type == String.class) {
                // A String field is overwritten when the key exists or when it is still null, so a
                // non-null default survives a missing key.
                if (json.has(key) || field.get(bean) == null) {
                    field.set(bean, json.optString(key, ""));
                }
            } else if (!json.has(key)) {
                continue;
            } else if (type == int.class) {
                // A value that cannot be read as the field's type throws, failing the whole fetch.
                field.setInt(bean, json.getInt(key));
            } else if (type == long.class) {
                field.setLong(bean, json.getLong(key));
            } else if (type == boolean.class) {
                field.setBoolean(bean, json.getBoolean(key));
            } else if (type == ArrayList.class && LIST_ITEMS.containsKey(key)) {
                field.set(bean, toList(json.getJSONArray(key), LIST_ITEMS.get(key)));
            }
        }
        return bean;
    }
}
