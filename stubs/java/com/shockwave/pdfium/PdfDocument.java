// Stand-in for the PDFium binding's PdfDocument (com.shockwave.pdfium, not available): what the
// viewer knows of a PDF besides its pixels, read from the file's own structure: the page tree
// (count, order, MediaBox), the /Info metadata and the /Outlines bookmarks. Compressed object
// streams (/ObjStm, FlateDecode) are read too; encrypted files are not.
package com.shockwave.pdfium;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The library's PdfDocument only holds a native PDFium handle that is read through PdfiumCore;
 * this stub parses the file's objects itself with regular expressions and answers page count, page
 * sizes, metadata and bookmarks without rendering anything.
 */
public class PdfDocument {

    public static class Meta {
        String title = "", author = "", subject = "", keywords = "", creator = "", producer = "", creationDate = "", modDate = "";

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }

    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        /** Zero-based page the bookmark points at; -1 when it names no page of the tree. */
        public long getPageIdx() {
            return pageIdx;
        }
    }

    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    /**
     * Pages whose tree gives no MediaBox, or one with zero width or height, get these points here,
     * where PDFium reports the page's own size.
     */
    private static final float[] A4 = {595f, 842f};

    private final Map<Integer, String> objects = new HashMap<>();
    private final List<Integer> pages = new ArrayList<>();
    private final List<float[]> pageSizes = new ArrayList<>();
    private final Meta meta = new Meta();
    private final List<Bookmark> bookmarks = new ArrayList<>();
    private int pageCount;

    private PdfDocument() {
    }

    /** Reads the structure of a PDF; IOException when the bytes are no readable PDF. */
    public static PdfDocument parse(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("not a PDF file");
        }
        PdfDocument doc = new PdfDocument();
        // Objects are found by scanning the text for "n g obj" headers instead of through the
        // cross-reference table, so when a number appears twice the later definition overwrites
        // the earlier one.
        doc.readObjects(text);
        String trailer = text.substring(Math.max(0, text.lastIndexOf("/Root")));
        Integer root = ref(trailer, "Root");
        String catalog = root == null ? null : doc.objects.get(root);
        Integer pagesRef = catalog == null ? null : ref(catalog, "Pages");
        if (pagesRef == null || !doc.objects.containsKey(pagesRef)) {
            throw new IOException("PDF has no page tree");
        }
        doc.walkPages(pagesRef, A4, new HashSet<Integer>());
        Integer count = doc.number(doc.objects.get(pagesRef), "Count");
        // The root's /Count is taken over the walked tree; when the two disagree, getPageCount can
        // exceed the pages found, and getPageSize then answers A4 for the indices beyond them.
        doc.pageCount = count != null ? count : doc.pages.size();
        try {
            int infoAt = text.lastIndexOf("/Info");
            Integer info = infoAt < 0 ? null : ref(text.substring(infoAt), "Info");
            if (info != null && doc.objects.containsKey(info)) {
                doc.readMeta(doc.objects.get(info));
            }
            Integer outlines = ref(catalog, "Outlines");
            if (outlines != null && doc.objects.containsKey(outlines)) {
                doc.readOutline(ref(doc.objects.get(outlines), "First"), doc.bookmarks, new HashSet<Integer>());
            }
        } catch (RuntimeException e) {
            // malformed metadata or bookmarks leave those parts empty; the pages stay readable
        }
        return doc;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Width and height in points of a page (A4 when the tree names none). */
    public float[] getPageSize(int index) {
        // An index past the walked pages gives A4 here instead of failing as a native lookup
        // would.
        return index < pageSizes.size() ? pageSizes.get(index) : A4;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    private void readObjects(String text) {
        Matcher m = OBJ.matcher(text);
        List<Integer> streams = new ArrayList<>();
        int from = 0;
        while (m.find(from)) {
            int start = m.end();
            int end = text.indexOf("endobj", start);
            if (end < 0) {
                break;
            }
            int stream = text.indexOf("stream", start);
            if (stream >= 0 && stream < end) {
                int endStream = text.indexOf("endstream", stream);
                end = endStream < 0 ? end : Math.max(end, text.indexOf("endobj", endStream));
                if (end < 0) {
                    break;
                }
            }
            String body = text.substring(start, end);
            objects.put(Integer.parseInt(m.group(1)), body);
            if (Pattern.compile("/Type\\s*/ObjStm").matcher(body).find()) {
                streams.add(Integer.parseInt(m.group(1)));
            }
            from = end;
        }
        for (Integer s : streams) {
            readObjectStream(objects.get(s));
        }
    }

    /** Objects packed in an object stream; one written directly in the file wins. */
    private void readObjectStream(String body) {
        Integer n = number(body, "N");
        Integer first = number(body, "First");
        byte[] data = streamData(body);
        if (n == null || first == null || data == null) {
            return;
        }
        String content = new String(data, StandardCharsets.ISO_8859_1);
        String[] head = content.substring(0, Math.min(first, content.length())).trim().split("\\s+");
        for (int i = 0; i + 1 < head.length && i / 2 < n; i += 2) {
            int start = first + Integer.parseInt(head[i + 1]);
            int end = i + 3 < head.length ? first + Integer.parseInt(head[i + 3]) : content.length();
            if (start <= end && end <= content.length()) {
                objects.putIfAbsent(Integer.parseInt(head[i]), content.substring(start, end));
            }
        }
    }

    private static byte[] streamData(String body) {
        int s = body.indexOf("stream");
        int e = body.lastIndexOf("endstream");
        if (s < 0 || e < s) {
            return null;
        }
        s += 6;
        if (body.startsWith("\r\n", s)) {
            s += 2;
        } else if (body.charAt(s) == '\n' || body.charAt(s) == '\r') {
            s += 1;
        }
        byte[] raw = body.substring(s, e).getBytes(StandardCharsets.ISO_8859_1);
        // Only FlateDecode is undone; a stream under any other filter comes back as its raw bytes,
        // so an object stream encoded that way yields no usable objects.
        if (!body.substring(0, s).contains("/FlateDecode")) {
            return raw;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int k = inflater.inflate(buf);
                if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, k);
            }
        } catch (DataFormatException ex) {
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private void walkPages(int node, float[] inheritedBox, Set<Integer> seen) {
        String dict = objects.get(node);
        if (dict == null || !seen.add(node)) {
            return;
        }
        float[] box = mediaBox(dict, inheritedBox);
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(dict);
        if (kids.find()) {
            Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
            while (r.find()) {
                walkPages(Integer.parseInt(r.group(1)), box, seen);
            }
        } else {
            pages.add(node);
            pageSizes.add(box);
        }
    }

    private static float[] mediaBox(String dict, float[] inherited) {
        Matcher m = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]").matcher(dict);
        if (!m.find()) {
            return inherited;
        }
        float w = Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
        float h = Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
        return w > 0 && h > 0 ? new float[]{w, h} : inherited;
    }

    private void readMeta(String info) {
        meta.title = string(info, "Title");
        meta.author = string(info, "Author");
        meta.subject = string(info, "Subject");
        meta.keywords = string(info, "Keywords");
        meta.creator = string(info, "Creator");
        meta.producer = string(info, "Producer");
        meta.creationDate = string(info, "CreationDate");
        meta.modDate = string(info, "ModDate");
    }

    private void readOutline(Integer item, List<Bookmark> into, Set<Integer> seen) {
        while (item != null && seen.add(item) && objects.containsKey(item)) {
            String dict = objects.get(item);
            Bookmark bookmark = new Bookmark();
            bookmark.title = string(dict, "Title");
            Matcher dest = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(dict);
            // Only an explicit destination array whose first item is a page reference yields a
            // page here; named destinations and other actions give -1, while PDFium resolves them.
            bookmark.pageIdx = dest.find() ? pages.indexOf(Integer.parseInt(dest.group(1))) : -1;
            readOutline(ref(dict, "First"), bookmark.children, seen);
            into.add(bookmark);
            item = ref(dict, "Next");
        }
    }

    private static Integer ref(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z])\\s*(\\d+)\\s+\\d+\\s+R").matcher(dict);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    /** A number, written directly or as a reference to an object holding it. */
    private Integer number(String dict, String key) {
        Integer r = ref(dict, key);
        String scope = r != null && objects.containsKey(r) ? "/" + key + " " + objects.get(r).trim() : dict;
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z])\\s*(\\d+)").matcher(scope);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    /** A text value (literal, hex or referenced string); "" when absent. */
    private String string(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z])\\s*").matcher(dict);
        if (!m.find()) {
            return "";
        }
        String rest = dict.substring(m.end());
        Matcher r = Pattern.compile("^(\\d+)\\s+\\d+\\s+R").matcher(rest);
        if (r.find() && objects.containsKey(Integer.parseInt(r.group(1)))) {
            rest = objects.get(Integer.parseInt(r.group(1))).trim();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (rest.startsWith("(")) {
            int depth = 0;
            for (int i = 1; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (c == '\\' && i + 1 < rest.length()) {
                    char n = rest.charAt(++i);
                    if (n >= '0' && n <= '7') {
                        int end = i;
                        while (end < rest.length() && end < i + 3 && rest.charAt(end) >= '0' && rest.charAt(end) <= '7') {
                            end++;
                        }
                        out.write(Integer.parseInt(rest.substring(i, end), 8));
                        i = end - 1;
                    } else if (n != '\r' && n != '\n') {
                        out.write("nrtbf".indexOf(n) >= 0 ? "\n\r\t\b\f".charAt("nrtbf".indexOf(n)) : n);
                    }
                } else if (c == '(') {
                    depth++;
                    out.write(c);
                } else if (c == ')' && depth-- == 0) {
                    break;
                } else {
                    out.write(c);
                }
            }
        } else if (rest.startsWith("<") && !rest.startsWith("<<")) {
            String hex = rest.substring(1, Math.max(1, rest.indexOf('>'))).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) {
                hex += "0";
            }
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        }
        byte[] b = out.toByteArray();
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
