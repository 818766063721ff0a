package bookserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The book server stand-in with the data of stubs/books.txt and more lines after it, for tests that page. */
public final class MoreBooks {
    public static HttpServer start(CharSequence moreData) throws IOException {
        File file = File.createTempFile("books", ".txt");
        file.deleteOnExit();
        String data = new String(Files.readAllBytes(Paths.get("stubs/books.txt")), StandardCharsets.UTF_8) + moreData;
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        BookServer books = new BookServer(file);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", books::handle);
        server.start();
        return server;
    }
}
