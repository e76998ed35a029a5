/*
 * Stand-in for the wallpaper server, which cannot be had here. Serves, on this machine,
 * /WallpaperHeft/getWallpapers.php?name=CATEGORY as the XML that parser.WallpapersParser reads,
 * one item per file in the folder named CATEGORY, and those files under /files/.
 * An unknown category gets 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class WallpaperServer {

	private final File folder;
	private final HttpServer server;

	/** Starts serving the category folders under folder on a free port of the loopback address. */
	public WallpaperServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/WallpaperHeft/getWallpapers.php", this::list);
		server.createContext("/files/", this::file);
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void list(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String category = query != null && query.startsWith("name=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
		File[] images = category.isEmpty() ? null : new File(folder, category).listFiles();
		if (images == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		Arrays.sort(images);
		StringBuilder xml = new StringBuilder("<items>\n");
		for (File image : images) {
			String url = getAddress() + "/files/" + category + "/" + image.getName();
			xml.append("<item><mediaUrl>").append(url).append("</mediaUrl><displayUrl>").append(url)
					.append("</displayUrl><thumbnailUrl>").append(url).append("</thumbnailUrl></item>\n");
		}
		send(exchange, 200, xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
		send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
